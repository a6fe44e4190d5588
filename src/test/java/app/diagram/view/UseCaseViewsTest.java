/*
 * Builds use case presentations in memory from a name, a bounding box and extension points, wraps
 * each in a UseCaseDiagramView and checks the layout of its figures and the pixels they paint.
 * Expected positions are computed from the presentation's own line height and text sizes, so the
 * tests follow font metrics instead of fixed pixels. Changing the presentation after the view
 * exists must lay the view out again, with no explicit update call. The static helpers are
 * package-visible so that other tests can reuse them.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.UseCasePresentation;
import net.dalvavo.jomt.jutil.TextMetrics;

import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UseCase;
import org.junit.jupiter.api.Test;

/**
 * The view of a use case: the ellipse with the name and the extension point compartment, and its
 * create-association tool button.
 */
class UseCaseViewsTest {

    /** A shape 141.42 wide has a text area about 100 wide (the width over the root of 2). */
    private static final double WIDTH = 141.42;
    /**
     * With a width of 141.42 this is 100.00, so the text area's left edge is 20 + 70.71 − 50 =
     * 40.71 for a use case at x 20.
     */
    private static final double TEXT_WIDTH = WIDTH / Math.sqrt(2);

    /**
     * Extension points are created in the order they are given, which is the order the rows are
     * expected to stack in.
     */
    static UseCasePresentation useCase(String name, double x, double y, double width, double height,
            String... extensionPoints) {
        UseCase useCase = UMLFactory.eINSTANCE.createUseCase();
        useCase.setName(name);
        for (String point : extensionPoints) {
            useCase.createExtensionPoint(point);
        }
        UseCasePresentation p = JmodelFactory.INSTANCE.createUseCasePresentation();
        p.setModelElement(useCase);
        p.setLocation(new Point2(x, y));
        p.setSize(width, height);
        return p;
    }

    /**
     * Keeps the figure order and returns an empty list when none match, so a later get(0) fails
     * the test.
     */
    static <T extends ChildFigure> List<T> all(BaseNodeView view, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (ChildFigure child : view.getFigures()) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
        }
        return found;
    }

    /**
     * Returns the first figure whose text matches exactly and raises an AssertionError naming the
     * text when there is none.
     */
    static BindingLabelFigure label(BaseNodeView view, String text) {
        for (BindingLabelFigure label : all(view, BindingLabelFigure.class)) {
            if (text.equals(label.getText())) {
                return label;
            }
        }
        throw new AssertionError("no label " + text);
    }

    /**
     * Each field is compared within 0.01 and is named in the failure message.
     */
    static void assertArea(double x, double y, double width, double height, Area actual) {
        assertEquals(x, actual.x, 0.01, "x");
        assertEquals(y, actual.y, 0.01, "y");
        assertEquals(width, actual.width, 0.01, "width");
        assertEquals(height, actual.height, 0.01, "height");
    }

    @Test
    void useCaseIsAnEllipseWithItsNameOverItsExtensionPoints() {
        UseCasePresentation p = useCase("Order", 20, 30, WIDTH, 90, "Payment");
        UseCaseDiagramView view = new UseCaseDiagramView(p);

        assertArea(20, 30, WIDTH, 90, all(view, BodyFigure.class).get(0).getBounds());
        // The block of the name, the heading and one row is centred on the ellipse's middle (75).
        double line = p.getLineHeight();
        // The text block is centred horizontally, so left = 20 + 70.71 − 50 = 40.71.
        double left = 20 + WIDTH / 2 - TEXT_WIDTH / 2;
        // For a line height of 16, for example, nameTop = 75 − 24 = 51.
        double nameTop = 75 - 3 * line / 2;
        assertEquals("Order", view.nameLabel.getText());
        assertArea(left, nameTop, TEXT_WIDTH, TextMetrics.getHeight(p.getNameFont(), "Order"),
                view.nameLabel.getBounds());
        // The divider is 2 under the name, the heading 2 under it and the rows a line lower.
        double divider = nameTop + line + 2;
        // The divider runs from the left of the text area to its right edge, one text width along.
        Point2[] points = all(view, ArrowFigure.class).get(0).getPoints();
        assertEquals(new Point2(left, divider), points[0]);
        assertEquals(new Point2(left + TEXT_WIDTH, divider), points[1]);
        assertEquals(new Point2(left, divider + 2), label(view, "extension points").getLocation());
        assertArea(left, divider + 2 + line, p.getExtensionPointWidth(), line, label(view, "Payment").getBounds());

        Painting painting = Painting.of(view, 200, 150);
        assertTrue(painting.inkIn(18, 72, 4, 6) > 0, "the ellipse's left end");
        // (22, 32) lies inside the bounding box but outside the curve, so nothing may be painted
        // there.
        assertFalse(painting.inked(22, 32), "outside the ellipse, at the corner of its bounds");
        assertTrue(painting.inkIn((int) left, (int) nameTop, (int) TEXT_WIDTH, (int) line) > 20, "the name");
        assertTrue(painting.inkIn(80, (int) divider - 1, 1, 3) > 0, "the divider");
        // More than 20 inked pixels stands for drawn text rather than a stray line.
        assertTrue(painting.inkIn((int) left, (int) (divider + 2 + line), 50, (int) line) > 20, "the row");
    }

    @Test
    void aNotifiedChangeLaysTheViewOutAgainAndSelectionShowsGripsAtTheCorners() {
        UseCasePresentation p = useCase("Order", 20, 30, WIDTH, 90, "Payment");
        UseCaseDiagramView view = new UseCaseDiagramView(p);

        // Only the presentation moves, and the view must follow: the body is at (40, 50) and the
        // name's left edge at 60.71.
        p.setLocation(new Point2(40, 50));
        assertArea(40, 50, WIDTH, 90, all(view, BodyFigure.class).get(0).getBounds());
        assertEquals(40 + WIDTH / 2 - TEXT_WIDTH / 2, view.nameLabel.getX(), 0.01);

        view.setSelected(true);
        assertTrue(view.boundary.isSelected());
        Painting painting = Painting.of(view, 220, 170);
        // The grips are painted at the corners of the bounds, (40, 50) and (181, 140), which is 40
        // + 141.42 truncated and 50 + 90.
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, painting.at(40, 50));
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, painting.at(181, 140));
        view.setSelected(false);
        // Deselecting must remove the grip ink at the corner.
        assertFalse(Painting.of(view, 220, 170).inked(40, 50));
    }

    @Test
    void aNameWiderThanTheEllipseWrapsLeftAlignedWhileANarrowOneStaysOnOneCentredLine() {
        UseCasePresentation narrow = useCase("Order", 20, 30, WIDTH, 90);
        UseCaseDiagramView view = new UseCaseDiagramView(narrow);
        // A name that fits stays unwrapped and is centred.
        assertFalse(view.nameLabel.isWrapped());
        assertEquals(BindingLabelFigure.ALIGN_CENTER, view.nameLabel.getAlignment());

        UseCasePresentation wide = useCase("Place an order for many items", 20, 30, WIDTH, 90);
        view = new UseCaseDiagramView(wide);
        assertTrue(view.nameLabel.isWrapped());
        assertEquals(BindingLabelFigure.ALIGN_LEFT, view.nameLabel.getAlignment());
        // The wrapped height must span at least two lines, and the label takes that height.
        assertTrue(wide.getNameHeight() >= 2 * wide.getLineHeight(), "wrapped onto several lines");
        assertEquals(wide.getNameHeight(), view.nameLabel.getHeight(), 0.01);
        Painting painting = Painting.of(view, 200, 150);
        double top = view.nameLabel.getY();
        assertTrue(painting.inkIn((int) view.nameLabel.getX(), (int) (top + wide.getLineHeight()), (int) TEXT_WIDTH,
                (int) wide.getLineHeight()) > 20, "the second line");

        // Without wrapping the name keeps its natural width, centred, a quarter line under the top.
        wide.setWrapName(false);
        assertFalse(view.nameLabel.isWrapped());
        // With wrapping off, the label's width is the name's natural width, centred even when that
        // is wider than the ellipse.
        assertEquals(20 + WIDTH / 2 - wide.getNameWidth() / 2, view.nameLabel.getX(), 0.01);
        assertEquals(30 + wide.getLineHeight() / 4, view.nameLabel.getY(), 0.01);
    }

    @Test
    void aShortExtensionPointNameStartsAtTheLeftOfItsRow() {
        UseCasePresentation p = useCase("Order", 20, 30, WIDTH, 90, "Gift", "Voucher code");
        UseCaseDiagramView view = new UseCaseDiagramView(p);
        Area row = label(view, "Gift").getBounds();
        Painting painting = Painting.of(view, 200, 150);
        // Ink in the row's first 6 pixels and none in its last 10 shows that a short name is drawn
        // from the left.
        assertTrue(painting.inkIn((int) row.x, (int) row.y, 6, (int) row.height) > 0, "its first letter");
        assertEquals(0, painting.inkIn((int) (row.x + row.width) - 10, (int) row.y, 10, (int) row.height));
    }

    @Test
    void extensionPointRowsStackByTheirHeightAndHideWhereTheCodeHidesThem() {
        UseCasePresentation p = useCase("Order", 20, 30, WIDTH, 120, "Payment", "Delivery", "Refund");
        UseCaseDiagramView view = new UseCaseDiagramView(p);
        double first = label(view, "Payment").getY();
        // Rows step down by the extension point height, not by the line height.
        assertEquals(first + p.getExtensionPointHeight(), label(view, "Delivery").getY(), 0.01);
        assertEquals(first + 2 * p.getExtensionPointHeight(), label(view, "Refund").getY(), 0.01);

        // Hidden extension points: the divider and the rows go, the heading is blanked.
        p.setExtensionPointsVisible(false);
        assertFalse(all(view, ArrowFigure.class).get(0).isVisible());
        assertFalse(label(view, "Payment").isVisible());
        // Hidden rows also stop being selectable, so a press cannot pick them.
        assertFalse(label(view, "Refund").isSelectable());
        assertTrue(all(view, BindingLabelFigure.class).stream().noneMatch(l -> "extension points".equals(l.getText())));
        // So does the owner's notation 4.
        p.setExtensionPointsVisible(true);
        assertTrue(label(view, "Payment").isVisible());
        p.setNotation(4);
        assertFalse(label(view, "Payment").isVisible());

        // Without extension points neither the divider nor the heading shows.
        UseCaseDiagramView plain = new UseCaseDiagramView(useCase("Order", 20, 30, WIDTH, 90));
        assertFalse(all(plain, ArrowFigure.class).get(0).isVisible());
        assertFalse(label(plain, "extension points").isVisible());
        // With no extension points the name still keeps a nonzero width.
        assertNotEquals(0, plain.nameLabel.getWidth());
    }
}
