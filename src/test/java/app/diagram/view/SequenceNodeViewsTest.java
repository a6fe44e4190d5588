/*
 * Tests the sequence diagram node views by building UML elements in a fresh model, wrapping each
 * element in a presentation placed on the diagram, and building the view figure for that
 * presentation. Each test then checks the child figures' bounds, texts and points, and rasterises
 * the view through Painting to count ink at chosen pixels. Most tests end by changing the
 * presentation or the model element and checking that the same child figures follow. The model,
 * interaction and diagram are instance fields, so JUnit Jupiter's default per-method lifecycle
 * gives every test its own empty set.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.CombinedFragmentPresentation;
import net.dalvavo.jmodel.InteractionUsePresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SequenceDestructionPresentation;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;
import net.dalvavo.jmodel.StateInvariantPresentation;
import net.dalvavo.jmodel.TimeConstraintPresentation;
import net.dalvavo.jmodel.UMLSequenceDiagram;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionOperand;
import org.eclipse.uml2.uml.InteractionOperatorKind;
import org.eclipse.uml2.uml.InteractionUse;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.OccurrenceSpecification;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.StateInvariant;
import org.eclipse.uml2.uml.TimeConstraint;
import org.eclipse.uml2.uml.TimeExpression;
import org.eclipse.uml2.uml.TimeInterval;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.Test;

/**
 * The node views of sequence diagrams, made as PartLookup makes them, laid out and painted.
 */
class SequenceNodeViewsTest {

    /**
     * One factory instance, shared by all tests, creates every presentation.
     */
    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;

    /**
     * The model owns the interaction and the classes created in the tests, so a lifeline's
     * represented part can be typed by a class of the same model.
     */
    private final Model model = UMLFactory.eINSTANCE.createModel();
    private final Interaction talk = (Interaction) model.createPackagedElement("Talk", UMLPackage.Literals.INTERACTION);
    private final UMLSequenceDiagram diagram = FACTORY.createUMLSequenceDiagram();

    /**
     * Binds the presentation to the element, gives it a location and size, and adds it to the
     * shared diagram. It returns the same object under its own type, so a caller can keep using
     * its specific setters. A null element passes the cast unchanged; the message end tests rely
     * on this.
     */
    private <T extends RectPresentation> T place(T presentation, Object element, double x, double y, double width,
            double height) {
        presentation.setModelElement((org.eclipse.uml2.uml.Element) element);
        presentation.setLocation(new Point2(x, y));
        presentation.setSize(width, height);
        diagram.addPresentation(presentation);
        return presentation;
    }

    /**
     * A lifeline "srv" that represents a part of the class Server.
     */
    private Lifeline server() {
        // The part is an owned attribute of the interaction, typed by the new class Server, so the
        // lifeline's label is built from both names as "srv : Server".
        Lifeline lifeline = talk.createLifeline("srv");
        lifeline.setRepresents(talk.createOwnedAttribute("srv", model.createOwnedClass("Server", false)));
        return lifeline;
    }

    /**
     * Collects only the view's direct children, in getChildren order. It uses isInstance, so
     * subclasses of kind are counted too. It returns an empty list when no child matches.
     */
    static <T extends ChildFigure> List<T> childrenOf(ChildFigure view, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (ChildFigure child : view.getChildren()) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
        }
        return found;
    }

    /**
     * The first child of the kind, or null.
     */
    static <T extends ChildFigure> T childOf(ChildFigure view, Class<T> kind) {
        // Relies on childrenOf keeping child order, so "first" means the first match in
        // getChildren.
        List<T> found = childrenOf(view, kind);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Whether something was drawn within a pixel of (x, y).
     */
    private static boolean near(Painting painting, int x, int y) {
        // Looks at a 3 by 3 square centred on (x, y), so a stroke that is one pixel off, through
        // rounding or antialiasing, still counts.
        return painting.inkIn(x - 1, y - 1, 3, 3) > 0;
    }

    /**
     * Counts inked pixels on a run that goes right, down, or both, from (x0, y0) to (x1, y1), with
     * both ends included. A horizontal run from 50 to 150 checks 101 pixels.
     */
    private static int inkOnLine(Painting painting, int x0, int y0, int x1, int y1) {
        int count = 0;
        // Each axis moves by one only when its end is greater than its start, so a vertical run
        // keeps x fixed. If x1 is less than x0, the loop stops at once and the count is 0.
        for (int x = x0, y = y0; x <= x1 && y <= y1; x += x1 > x0 ? 1 : 0, y += y1 > y0 ? 1 : 0) {
            count += painting.inked(x, y) ? 1 : 0;
        }
        return count;
    }

    @Test
    void aLifelineShowsItsHeadWithNameAndTypeItsDashedLineAndFollowsItsPresentation() {
        // The head is 120 by 60 at (100, 40), and the lifeline is 300 long below it.
        LifelinePresentation lifeline = place(FACTORY.createLifelinePresentation(), server(), 100, 40, 120, 60);
        lifeline.setLifelineLength(300);
        LifelineView view = new LifelineView(lifeline);

        BadgeFigure head = childOf(view, BadgeFigure.class);
        assertEquals(new Area(100, 40, 120, 60), head.getBounds());
        BindingLabelFigure name = childOf(view, BindingLabelFigure.class);
        assertEquals("srv : Server", name.getText());
        assertEquals("srv : Server", name.getEditText());
        // The name is inset 10 on each side and 4 from the top: x = 100 + 10, width = 120 - 20, y
        // = 40 + 4. Its height is the presentation's text height for that label.
        assertEquals(new Area(110, 44, 100, lifeline.getTextHeight("srv : Server")), name.getBounds());
        // Location (100, 40), width 120, height 60 and length 300 give (160,100) to (160,400).
        ArrowFigure line = childOf(view, ArrowFigure.class);
        assertArrayEquals(new Point2[] {new Point2(160, 100), new Point2(160, 400)}, line.getPoints());

        Painting painting = Painting.of(view, 400, 450);
        // These pixels are the middle of the head's left edge, the last column of its right edge
        // and the middle of its top edge.
        assertTrue(near(painting, 100, 70) && near(painting, 219, 70) && near(painting, 160, 40));
        assertTrue(painting.inkIn(110, 44, 100, 14) > 20);
        // The run starts and ends one pixel inside the line's ends, checking 299 pixels from y 101
        // to y 399.
        int lineInk = inkOnLine(painting, 160, 101, 160, 399);
        // A solid line would ink about all 299 pixels and a missing one none, so the bounds accept
        // only a dashed line.
        assertTrue(lineInk > 100 && lineInk < 250, "dashed: " + lineInk);

        // The view is not rebuilt here; the same head and line figures must pick up the new
        // location, giving a line x of 200 + 60 = 260.
        lifeline.setLocation(new Point2(200, 40));
        assertEquals(new Area(200, 40, 120, 60), head.getBounds());
        assertEquals(260, line.getPoints()[0].x);
    }

    @Test
    void theNameOfALifelineGoesBelowItsHeadOnceCreatedAndToItsDestructionOnceDestroyed() {
        Lifeline element = server();
        LifelinePresentation lifeline = place(FACTORY.createLifelinePresentation(), element, 100, 40, 120, 45);
        LifelineView view = new LifelineView(lifeline);
        BindingLabelFigure name = childOf(view, BindingLabelFigure.class);
        // Before any creation or destruction, the name sits 4 below the top of the head at y 40.
        assertEquals(44, name.getY());

        // A creation message: the head counts as at least 60 high, and the line starts lower.
        Message create = talk.createMessage("new");
        create.setMessageSort(MessageSort.CREATE_MESSAGE_LITERAL);
        // The header offset of 30 is what lowers the start of the dashed line once the lifeline is
        // created.
        lifeline.setHeaderOffset(30);
        lifeline.setCreationMessage(create);
        lifeline.setLifelineState(LabelPresentation.LIFELINE_CREATED);
        // With the minimum head height the name lands at 40 + 60 = 100, although the head is only
        // 45 high.
        assertEquals(100, name.getY());
        // The line's start uses the real height, not the minimum: 40 + 45 + 30 = 115.
        assertEquals(40 + 45 + 30, childOf(view, ArrowFigure.class).getPoints()[0].y);

        OccurrenceSpecification end = (OccurrenceSpecification) talk.createFragment("end",
                UMLPackage.Literals.DESTRUCTION_OCCURRENCE_SPECIFICATION);
        // The destruction occurrence covers this lifeline, so the lifeline can find it in the
        // interaction.
        end.getCovereds().add(element);
        lifeline.setLifelineState(LabelPresentation.LIFELINE_DESTROYED);
        // Destroyed, but with no mark on the diagram yet, the name goes back to y 40.
        assertEquals(40, name.getY());
        // Shown on the diagram, the destruction puts the name at the middle of its mark.
        SequenceDestructionPresentation mark = place(FACTORY.createSequenceDestructionPresentation(), end, 145, 225,
                30, 30);
        // update() is called after the mark is placed and before the name's position is read.
        view.update();
        // The mark spans y 225 to 255, so its middle is 225 + 30 / 2 = 240.
        assertEquals(240, name.getY());

        // The destruction mark: the two diagonals of its square.
        SequenceDestructionFigure cross = new SequenceDestructionFigure(mark);
        List<ArrowFigure> diagonals = childrenOf(cross, ArrowFigure.class);
        // The first diagonal runs from the top left (145, 225) to the bottom right (175, 255). The
        // second, on the next line, runs from the top right to the bottom left.
        assertArrayEquals(new Point2[] {new Point2(145, 225), new Point2(175, 255)}, diagonals.get(0).getPoints());
        assertArrayEquals(new Point2[] {new Point2(175, 225), new Point2(145, 255)}, diagonals.get(1).getPoints());
        Painting painting = Painting.of(cross, 300, 300);
        // The centre (160, 240) and a point on each half of both diagonals must be drawn.
        assertTrue(near(painting, 160, 240) && near(painting, 150, 230) && near(painting, 170, 230)
                && near(painting, 150, 250) && near(painting, 170, 250));
        // At y 228 the diagonals are at x 148 and 172, so (160, 228) is drawn only if the square's
        // outline is drawn, and it must not be.
        assertFalse(near(painting, 160, 228));
        // The diagonal figures follow the new location with the size kept at 30: the second one
        // now runs from (40, 20) to (10, 50).
        mark.setLocation(new Point2(10, 20));
        assertArrayEquals(new Point2[] {new Point2(40, 20), new Point2(10, 50)}, diagonals.get(1).getPoints());
    }

    @Test
    void theNameFigureOfALifelineIsDrawnAtTheTopOnlyWhileTheHeadIsScrolledAway() {
        LifelinePresentation lifeline = place(FACTORY.createLifelinePresentation(), server(), 100, 40, 120, 60);
        LifelineNameFigure figure = new LifelineNameFigure(lifeline);
        // The depth asserted is the lowest int value.
        assertEquals(Integer.MIN_VALUE, figure.getDepth());
        // Right-aligned 10 left of the name's right edge: x = 220 - name width - 10.
        int x = (int) (220 - lifeline.getNameWidth() - 10);
        // Painted over the whole area, with the head in view at y 40 to 100, the figure draws
        // nothing.
        assertEquals(0, Painting.of(figure, 400, 400).inkIn(0, 0, 400, 400));
        // The figure is painted by hand here, so the test can choose the area that the canvas
        // context is given.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The default paint of a new image's graphics is white, so this fills the image white, and
        // any non-white pixel is ink.
        g.fillRect(0, 0, 400, 400);
        // The canvas area starts at y 200, below the head, which counts as scrolled away, so the
        // figure must draw.
        figure.paint(new CanvasContext(g, new Area(0, 200, 400, 200)), null, new DrawOptions());
        int ink = 0;
        for (int i = 0; i < 400; i++) {
            for (int j = 0; j < 400; j++) {
                // getRGB returns -1 for opaque white, the fill colour.
                if (image.getRGB(i, j) != -1) {
                    ink++;
                    // Every inked pixel must lie in a 16-pixel band from the area's top at y 200,
                    // and no further left than one pixel before the expected x.
                    assertTrue(i >= x - 1 && j >= 200 && j < 216, i + "," + j);
                }
            }
        }
        // The bounds check alone would pass if nothing were drawn; this makes sure the name was
        // drawn.
        assertTrue(ink > 10);
    }

    @Test
    void aCombinedFragmentShowsItsFrameOperatorTabDashedSeparatorsAndGuards() {
        CombinedFragment element = (CombinedFragment) talk.createFragment("cf", UMLPackage.Literals.COMBINED_FRAGMENT);
        // An alt fragment shows its guards; the loop case later in this test hides them.
        element.setInteractionOperator(InteractionOperatorKind.ALT_LITERAL);
        InteractionOperand first = element.createOperand("o1");
        ((OpaqueExpression) first.createGuard("g").createSpecification(null, null,
                UMLPackage.Literals.OPAQUE_EXPRESSION)).getBodies().add("x > 0");
        element.createOperand("o2");
        CombinedFragmentPresentation fragment = place(FACTORY.createCombinedFragmentPresentation(), element, 20, 30,
                200, 160);
        // Two guard labels are added, one per operand; the second operand has no guard.
        fragment.addGuardLabel(FACTORY.createLabelPresentation());
        fragment.addGuardLabel(FACTORY.createLabelPresentation());
        CombinedFragmentFigure view = new CombinedFragmentFigure(fragment);

        assertEquals(new Area(20, 30, 200, 160), childOf(view, BadgeFigure.class).getBounds());
        double w = fragment.getLabelWidth();
        double h = fragment.getLabelHeight();
        List<BindingLabelFigure> labels = childrenOf(view, BindingLabelFigure.class);
        // The two guard labels come first in the child order, then the operator label at index 2.
        BindingLabelFigure operator = labels.get(2);
        assertEquals("alt", operator.getText());
        // The operator label is inset 10 from the left and 4 from the top: (30, 34).
        assertEquals(new Area(30, 34, w, h), operator.getBounds());
        // The tab outline runs from the top right, down, across a 10 by 10 cut corner, and left to
        // the frame's left edge. With a label 30 by 14 it would be (70,30), (70,44), (60,54),
        // (20,54), (20,30).
        assertArrayEquals(new Point2[] {new Point2(40 + w, 30), new Point2(40 + w, 30 + h), new Point2(30 + w, 40 + h),
            new Point2(20, 40 + h), new Point2(20, 30)}, childOf(view, ArrowHeadNode.class).getPoints());
        // The separator between operands 0 and 1 lies at the presentation's offset for operand 1,
        // measured from the frame top at y 30.
        double y = 30 + fragment.getOperandOffset(1);
        assertArrayEquals(new Point2[] {new Point2(20, y), new Point2(220, y)},
                childOf(view, ArrowFigure.class).getPoints());
        // The shown text adds brackets, while the edit text is the bare guard body.
        assertEquals("[x > 0]", labels.get(0).getText());
        assertEquals("x > 0", labels.get(0).getEditText());
        assertTrue(labels.get(0).isVisible());
        // The guard label stays at the presentation's default position for guard 0 and its text.
        assertEquals(fragment.getGuardDefaultPosition(0, "x > 0"), labels.get(0).getLocation());
        // The second operand has no guard, so its label stays hidden.
        assertFalse(labels.get(1).isVisible());

        Painting painting = Painting.of(view, 300, 250);
        // These pixels are the middles of the frame's left, right and bottom edges.
        assertTrue(near(painting, 20, 100) && near(painting, 219, 100) && near(painting, 120, 189));
        // (35 + w, 35 + h) is the midpoint of the tab's cut corner, from (40 + w, 30 + h) to (30 +
        // w, 40 + h).
        assertTrue(near(painting, (int) (35 + w), (int) (35 + h)));
        // The run checks 199 pixels inside the frame's left and right edges.
        int separator = inkOnLine(painting, 21, (int) y, 219, (int) y);
        // A solid separator would ink nearly all 199 pixels, so the bounds accept only a dashed
        // one.
        assertTrue(separator > 60 && separator < 160, "dashed: " + separator);
        assertTrue(painting.inkIn(30, 34, (int) w, (int) h) > 10);
        assertTrue(painting.inkIn(30, (int) labels.get(0).getY(), 40, 14) > 10);

        // A third operand (told by its guard label) gives a second separator; a loop hides guards.
        fragment.addGuardLabel(FACTORY.createLabelPresentation());
        // The third operand adds a second separator and a third guard label, with the operator
        // label as the fourth.
        element.createOperand("o3");
        assertEquals(2, childrenOf(view, ArrowFigure.class).size());
        assertEquals(3 + 1, childrenOf(view, BindingLabelFigure.class).size());
        // The operator change is seen by the existing view; its operator label now reads "loop".
        element.setInteractionOperator(InteractionOperatorKind.LOOP_LITERAL);
        fragment.setHeight(220);
        // Under loop the first guard is hidden even though it has a specification.
        assertFalse(childrenOf(view, BindingLabelFigure.class).get(0).isVisible());
        assertEquals("loop", operator.getText());
        // The second separator lies at the offset of operand 2 from the top.
        assertEquals(30 + fragment.getOperandOffset(2), childrenOf(view, ArrowFigure.class).get(1).getPoints()[0].y);
        view.setSelected(true);
        // Selecting the view marks the frame badge as selected.
        assertTrue(childOf(view, BadgeFigure.class).isSelected());
    }

    @Test
    void aCombinedFragmentWithoutGuardLabelsHasOneForEachOperand() {
        CombinedFragment element = (CombinedFragment) talk.createFragment("cf", UMLPackage.Literals.COMBINED_FRAGMENT);
        ((OpaqueExpression) element.createOperand("o1").createGuard("g").createSpecification(null, null,
                UMLPackage.Literals.OPAQUE_EXPRESSION)).getBodies().add("x > 0");
        element.createOperand("o2");
        CombinedFragmentPresentation fragment = place(FACTORY.createCombinedFragmentPresentation(), element, 20, 30,
                200, 160);
        // No guard labels are added to the presentation before the view is built.
        CombinedFragmentFigure view = new CombinedFragmentFigure(fragment);

        // The guard label is built for the first operand, with the same text and default position
        // as when labels are added beforehand.
        BindingLabelFigure guard = childrenOf(view, BindingLabelFigure.class).get(0);
        assertEquals("[x > 0]", guard.getText());
        assertEquals(fragment.getGuardDefaultPosition(0, "x > 0"), guard.getLocation());
        // the size of its text, which it is drawn in
        assertEquals(fragment.getTextWidth("[x > 0]"), guard.getWidth());
        assertEquals(fragment.getTextHeight("[x > 0]"), guard.getHeight());
        // The label figure's model wraps the guard label presentation 0 of the fragment.
        assertEquals(fragment.getGuardLabel(0), ((net.dalvavo.jmodel.PresentationModel) guard.getModel()).getPresentation());
        element.createOperand("o3");
        // A third operand adds a third guard label to the existing view; the operator label is the
        // fourth.
        assertEquals(3 + 1, childrenOf(view, BindingLabelFigure.class).size());
        // The new guard label is attached to the fragment presentation.
        assertEquals(fragment, fragment.getGuardLabel(2).getAttachedPresentation());
    }

    @Test
    void aCombinedFragmentShowsAGuardOfAnyKindOfSpecificationAndOneWithoutAny() {
        CombinedFragment element = (CombinedFragment) talk.createFragment("cf", UMLPackage.Literals.COMBINED_FRAGMENT);
        ((LiteralString) element.createOperand("o1").createGuard("g").createSpecification(null, null,
                UMLPackage.Literals.LITERAL_STRING)).setValue("in stock");
        // This guard has no specification at all.
        element.createOperand("o2").createGuard("none");
        CombinedFragmentPresentation fragment = place(FACTORY.createCombinedFragmentPresentation(), element, 20, 30,
                200, 160);
        List<BindingLabelFigure> guards = childrenOf(new CombinedFragmentFigure(fragment), BindingLabelFigure.class);
        assertEquals("[in stock]", guards.get(0).getText());
        assertTrue(guards.get(0).isVisible());
        // The guard with no specification shows empty brackets and stays hidden.
        assertEquals("[]", guards.get(1).getText());
        assertFalse(guards.get(1).isVisible());
    }

    @Test
    void anInteractionUseShowsItsFrameRefTabAndTheReferredInteractionCentred() {
        InteractionUse element = (InteractionUse) talk.createFragment("use", UMLPackage.Literals.INTERACTION_USE);
        element.setRefersTo((Interaction) model.createPackagedElement("Login", UMLPackage.Literals.INTERACTION));
        // The hyperlink annotation is what gives the view its icon figure.
        element.createEAnnotation("hyperlink").getDetails().put("http://example.org", "");
        InteractionUsePresentation use = place(FACTORY.createInteractionUsePresentation(), element, 100, 50, 200, 80);
        InteractionUseFigure view = new InteractionUseFigure(use);

        // The frame badge covers the whole presentation.
        assertEquals(new Area(100, 50, 200, 80), childOf(view, BadgeFigure.class).getBounds());
        // The tag is the tag width plus 10 each side and the tag height plus 5 above and below.
        double w = use.getTagWidth() + 20;
        double h = use.getTagHeight() + 10;
        // The tab outline has 4 points and does not return to (100, 50), since the frame's own
        // border closes it. With a tag of 30 by 14, w is 50 and h is 24, giving (150,50),
        // (150,64), (140,74), (100,74).
        assertArrayEquals(new Point2[] {new Point2(100 + w, 50), new Point2(100 + w, 40 + h), new Point2(90 + w, 50 + h),
            new Point2(100, 50 + h)}, childOf(view, ArrowFigure.class).getPoints());
        // The name of the referred interaction is the second label in child order.
        BindingLabelFigure name = childrenOf(view, BindingLabelFigure.class).get(1);
        assertEquals("Login", name.getText());
        // Centred: x = 100 + (200 - name width) / 2, below the tag: y = 50 + 10 + tag height + 5.
        assertEquals(new Area(100 + (200 - use.getNameWidth()) / 2, 65 + use.getTagHeight(), use.getNameWidth(),
                use.getNameHeight()), name.getBounds());
        // The hyperlink icon sits on the right edge, 16 above the top: (300, 34).
        assertEquals(new Area(300, 34, 16, 16), childOf(view, IconFigure.class).getBounds());

        Painting painting = Painting.of(view, 400, 200);
        // These pixels are the middles of the frame's left, right and bottom edges.
        assertTrue(near(painting, 100, 90) && near(painting, 299, 90) && near(painting, 200, 129));
        // The first point is the middle of the tab's right side, from y 50 to 40 + h. The second
        // is the middle of its bottom side, from x 100 to 90 + w.
        assertTrue(near(painting, (int) (100 + w), (int) (45 + h / 2)) && near(painting, (int) (95 + w / 2),
                (int) (50 + h)));
        // The tab is open: nothing runs from its bottom-left corner back to its top-right one.
        assertFalse(near(painting, (int) (100 + w / 2), (int) (50 + h / 2)));
        assertTrue(painting.inkIn((int) name.getX(), (int) name.getY(), 30, 14) > 10);

        // Too narrow a frame puts the name 10 from the left edge.
        use.setWidth(use.getNameWidth() + 10);
        // Centring would put the name at 100 + 10 / 2 = 105, so the left margin of 10 is used
        // instead: x = 110.
        assertEquals(110, name.getX());
        view.setHighlighted(true);
        // Once highlighted, the frame's left edge is drawn in the highlight colour.
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, Painting.of(view, 400, 200).at(100, 90));
    }

    @Test
    void aStateInvariantIsARoundedBoxOnItsLifelineWithItsNameInside() {
        StateInvariant element = (StateInvariant) talk.createFragment("idle", UMLPackage.Literals.STATE_INVARIANT);
        StateInvariantPresentation invariant = place(FACTORY.createStateInvariantPresentation(), element, 120, 150, 80,
                16);
        StateInvariantView view = new StateInvariantView(invariant);

        RoundRectFigure box = childOf(view, RoundRectFigure.class);
        // The rounded box takes the presentation's bounds unchanged.
        assertEquals(new Area(120, 150, 80, 16), box.getBounds());
        BindingLabelFigure name = childOf(view, BindingLabelFigure.class);
        assertEquals("idle", name.getText());
        // 10 in from each side; a label height within 5 of the height is centred on it.
        double h = invariant.getLabelHeight();
        // The label is inset 10 on each side, so it is 80 - 20 = 60 wide. With a label height of
        // 14, the height differs from 16 by 2, and the label is centred at y = 150 + 1.
        assertEquals(new Area(130, 150 + Math.abs(h - 16) / 2, 60, h), name.getBounds());
        Painting painting = Painting.of(view, 300, 250);
        // These pixels are the middles of the box's top and bottom edges.
        assertTrue(near(painting, 160, 150) && near(painting, 160, 165));
        // The corner pixel stays blank because the box corners are rounded.
        assertFalse(painting.inked(120, 150));
        assertTrue(painting.inkIn(130, 150, 60, 16) > 10);

        // Otherwise the label starts a sixth of its height below the top.
        invariant.setHeight(60);
        // With a label height of 12, the label would start at 150 + 2.
        assertEquals(150 + h / 6, name.getY());
        // A label with a newline turns the name figure multiline, with its height following the
        // presentation's label height.
        invariant.setLabel("idle\nready");
        assertTrue(name.isMultiline());
        assertEquals(invariant.getLabelHeight(), name.getHeight());
        // An invariant with a specification shows it in braces.
        ((OpaqueExpression) element.createInvariant(null).createSpecification(null, null,
                UMLPackage.Literals.OPAQUE_EXPRESSION)).getBodies().add("ready");
        // Clearing the label lets the text come from the element's invariant specification
        // instead.
        invariant.setLabel(null);
        assertEquals("{ready}", name.getText());
        view.setSelected(true);
        // Selecting the view selects the rounded box.
        assertTrue(box.isSelected());
    }

    /**
     * Builds a time expression whose expression is a LiteralString holding text; the constraint's
     * label shows that string as a bound of the interval.
     */
    private TimeExpression timeExpression(String text) {
        TimeExpression expression = (TimeExpression) model.createPackagedElement(null, UMLPackage.Literals.TIME_EXPRESSION);
        ((LiteralString) expression.createExpr(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue(text);
        return expression;
    }

    @Test
    void aTimeConstraintDrawsItsLineAndItsLabel() {
        TimeConstraint element = (TimeConstraint) talk.createOwnedRule("t", UMLPackage.Literals.TIME_CONSTRAINT);
        // The constraint's own bounds differ from the drawn line; the line's points are set on the
        // next line.
        TimeConstraintPresentation constraint = place(FACTORY.createTimeConstraintPresentation(), element, 50, 30, 40,
                20);
        constraint.setPoints(Arrays.asList(new Point2(50, 30), new Point2(150, 30)));
        // A time constraint's specification is an interval: its label shows min..max in braces.
        TimeInterval interval = (TimeInterval) element.createSpecification(null, null, UMLPackage.Literals.TIME_INTERVAL);
        interval.setMin(timeExpression("t"));
        interval.setMax(timeExpression("t+3"));
        // The label presentation is bound to the same constraint element and placed right of the
        // line's end.
        LabelPresentation label = place(FACTORY.createLabelPresentation(), element, 160, 22, 60, 16);
        constraint.setNameLabel(label);
        TimeConstraintFigure view = new TimeConstraintFigure(constraint);

        ArrowFigure line = childOf(view, ArrowFigure.class);
        assertArrayEquals(new Point2[] {new Point2(50, 30), new Point2(150, 30)}, line.getPoints());
        BindingLabelFigure text = childOf(view, BindingLabelFigure.class);
        assertEquals("{t..t+3}", text.getText());
        // The label figure takes the label presentation's bounds unchanged.
        assertEquals(new Area(160, 22, 60, 16), text.getBounds());
        assertTrue(text.isVisible());
        Painting painting = Painting.of(view, 300, 100);
        // The run checks 101 pixels along the line from x 50 to x 150.
        assertTrue(inkOnLine(painting, 50, 30, 150, 30) > 40);
        assertTrue(painting.inkIn(160, 22, 60, 16) > 10);

        // Setting new points moves the same line figure: both ends now lie at y 60.
        constraint.setPoints(Arrays.asList(new Point2(50, 60), new Point2(150, 60)));
        assertEquals(60, line.getPoints()[1].y);
    }

    @Test
    void aSimpleMessageEndIsADotFilledWithItsFillColour() {
        // A message end with no model element is placed with a null element.
        SequenceMessageEndPresentation end = place(FACTORY.createSequenceMessageEndPresentation(), null, 10, 40, 20, 20);
        end.setSimpleEnd(true);
        // The fill colour is given as a style, so the dot is drawn black.
        end.getStyleMap().put(ViewStyles.FILL_COLOR, "#000000");
        Painting painting = Painting.of(new SequenceMessageEndFigure(end), 100, 100);
        // The bounds span (10, 40) to (30, 60), so (20, 50) is the dot's middle.
        assertTrue(painting.inked(20, 50), "its middle");
        // The dot is round, so the pixels near the corner of its bounds stay blank.
        assertFalse(near(painting, 11, 41), "a corner of its bounds");
    }

    @Test
    void aMessageEndIsCentredOnItsPlaceUnlessSimple() {
        SequenceMessageEndPresentation end = place(FACTORY.createSequenceMessageEndPresentation(), null, 10, 40, 20, 20);
        SequenceMessageEndFigure view = new SequenceMessageEndFigure(end);
        // Location (10, 40) with width 20 puts the top at y = 30.
        assertEquals(new Area(10, 30, 20, 20), childOf(view, BadgeFigure.class).getBounds());
        // The badge and the body share the centred bounds.
        assertEquals(new Area(10, 30, 20, 20), childOf(view, BodyFigure.class).getBounds());
        Painting painting = Painting.of(view, 100, 100);
        // With a top of 30 the vertical middle is y 40. The pixels are the top middle, then the
        // left and right edges at that middle.
        assertTrue(near(painting, 20, 31) && near(painting, 11, 40) && near(painting, 29, 40));

        end.setSimpleEnd(true);
        // A simple end uses the location as its top-left corner, with no centring.
        assertEquals(new Area(10, 40, 20, 20), childOf(view, BadgeFigure.class).getBounds());
    }

    @Test
    void theBodyOfAMessageEndHearsOfTheChangesOfItsBadge() {
        SequenceMessageEndPresentation end = place(FACTORY.createSequenceMessageEndPresentation(), null, 10, 40, 20, 20);
        SequenceMessageEndFigure view = new SequenceMessageEndFigure(end);
        // The body is registered as a listener on the badge, so it learns of the badge's bound
        // changes.
        assertTrue(childOf(view, BadgeFigure.class).getListeners().contains(childOf(view, BodyFigure.class)));
    }
}
