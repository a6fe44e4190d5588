/*
 * Tests the views of notes, free text, images, rectangles and ovals, polylines, diagram frames and
 * shape-notation labels. Each test builds a presentation, places it with the helpers shared from
 * ClassDiagramViewsTest, and wraps it in its view. It then checks the bounds of the child figures,
 * and paints the view with Painting to test single pixels or count inked pixels in a region. JUnit
 * creates a new instance for each test, so every test gets its own model and the comments and
 * frames it owns.
 */
package app.diagram.view;

import static app.diagram.view.ClassDiagramViewsTest.assertBounds;
import static app.diagram.view.ClassDiagramViewsTest.figures;
import static app.diagram.view.ClassDiagramViewsTest.label;
import static app.diagram.view.ClassDiagramViewsTest.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.ImagePresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.NotePresentation;
import net.dalvavo.jmodel.PolyLinePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.TextPresentation;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

/**
 * Notes, free text, images, rectangles, lines and the diagram frame.
 */
class NoteAndShapeViewsTest {

    /**
     * A short name for the factory that creates the presentations.
     */
    private static final JmodelFactory F = JmodelFactory.INSTANCE;

    private final Model model = UMLFactory.eINSTANCE.createModel();

    /**
     * A 4 x 4 image filled with red, written out as a PNG so that the image view has a file to
     * load; disposing the graphics releases them once the fill is done.
     */
    static BufferedImage red() {
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        return red;
    }

    /** A note whose stereotypes take the given room above its text. */
    static NotePresentation note(double topMargin) {
        // An anonymous subclass fixes the top margin directly, so a test can set the room above
        // the text without adding stereotypes.
        return new NotePresentation() {
            @Override
            public double getTopMargin() {
                return topMargin;
            }
        };
    }

    @Test
    void aNoteDrawsAFoldedFrameWithItsTextWrappedInsideTheInsets() {
        Comment comment = model.createOwnedComment();
        comment.setBody("A note that wraps over lines of text");
        // The place helper puts the note at (20, 20) with a size of 100 x 60.
        NotePresentation p = place(note(5), comment, 20, 20, 100, 60);
        NoteView view = new NoteView(p);

        // Width 100, height 60, top margin 5: the label at (x + 2, y + 7), 86 x 51.
        BindingLabelFigure text = label(view, "A note that wraps over lines of text");
        assertBounds(22, 27, 86, 51, text);
        // The box frame covers the whole presentation, not just the text area.
        assertBounds(20, 20, 100, 60, figures(view, BoxFrame.class).get(0));
        // The image is larger than the note, so every edge of the note falls inside it.
        Painting image = Painting.of(view, 140, 100);
        // The left edge (20, 50), the bottom edge (60, 80) and the top edge (60, 20) are all
        // inked.
        assertTrue(image.inked(20, 50) && image.inked(60, 80) && image.inked(60, 20));
        // These two points lie inside the top-right corner, where the fold is drawn near the right
        // edge at x 120.
        assertTrue(image.inked(110, 25) && image.inked(115, 30));
        // Two 16-pixel bands, one below the other, each hold more than 30 inked pixels, so the
        // wrapped text spans at least two lines.
        assertTrue(image.inkIn(22, 27, 86, 16) > 30 && image.inkIn(22, 43, 86, 16) > 30);
        // With no style set, the frame is drawn in black.
        assertEquals(Color.BLACK.getRGB(), image.at(20, 50).getRGB());

        // A width of 100 gave a label 86 wide and a width of 140 gives 126, so the insets stay at
        // 14 in total.
        p.setWidth(140);
        assertBounds(22, 27, 126, 51, text);
        // Of the box frames built on each update, only the one shown still listens to the bounds.
        assertEquals(1, view.boundsView.getListeners().stream().filter(l -> l instanceof BoxFrame).count());
        // Hiding the presentation hides its view too.
        p.setVisible(false);
        assertFalse(view.isVisible());
    }

    @Test
    void aNoteIsDrawnInTheColoursOfItsPresentation() {
        NotePresentation p = place(note(0), model.createOwnedComment(), 20, 20, 100, 60);
        // The colours are given as hex strings in the presentation's style map.
        p.getStyleMap().put(ViewStyles.FILL_COLOR, "#FFFF80");
        p.getStyleMap().put(ViewStyles.LINE_COLOR, "#0000FF");
        Painting image = Painting.of(new NoteView(p), 140, 100);
        // (60, 60) is inside the note, so it shows the fill; (20, 50) lies on the left edge, so it
        // shows the line colour.
        assertEquals(new Color(0xFFFF80), image.at(60, 60));
        assertEquals(Color.BLUE, image.at(20, 50));
    }

    @Test
    void aSelectedViewShowsItsGripsAsItsTabHandlesAreShownOrHidden() {
        NoteView view = new NoteView(place(note(0), model.createOwnedComment(), 20, 20, 100, 60));
        // Counts the children before selection, so the grips can be counted as the difference.
        int plain = view.getChildren().size();
        // Selecting the view adds four grips as children.
        view.setSelected(true);
        assertEquals(plain + 4, view.getChildren().size());
        // Hiding the tab handles removes the four grips, and showing them again puts them back.
        view.setTabHandlesVisible(false);
        assertEquals(plain, view.getChildren().size());
        view.setTabHandlesVisible(true);
        assertEquals(plain + 4, view.getChildren().size());
    }

    @Test
    void freeTextImagesRectanglesAndLinesDrawAtTheirPresentationsPlaces() throws Exception {
        // Free text has no model element; only its label is set.
        TextPresentation text = place(F.createTextPresentation(), null, 20, 20, 100, 30);
        text.setLabel("Free text");
        TextFigure textView = new TextFigure(text);
        BindingLabelFigure words = label(textView, "Free text");
        // Only requires the text to start inside the presentation's top-left corner, not at an
        // exact offset.
        assertTrue(words.getX() >= 20 && words.getY() >= 20);
        assertTrue(Painting.of(textView, 140, 60).inkIn(20, 20, 100, 30) > 30);

        // The image view reads its picture from a file path, so the red square is written to a
        // temporary PNG.
        File png = File.createTempFile("image", ".png");
        ImageIO.write(red(), "png", png);
        ImagePresentation picture = place(F.createImagePresentation(), null, 10, 10, 40, 30);
        picture.setImageSource(png.getPath());
        ImageView imageView = new ImageView(picture);
        // Lays the view out before the icon's bounds are read.
        imageView.updateLayout();
        assertBounds(10, 10, 40, 30, figures(imageView, IconFigure.class).get(0));
        Painting painted = Painting.of(imageView, 60, 50);
        // (30, 25) is inside the image at 10..50 by 10..40, so it is red; (55, 45) is outside it
        // and stays white.
        assertEquals(Color.RED.getRGB(), painted.at(30, 25).getRGB());
        assertFalse(painted.inked(55, 45));
        // Moving the presentation moves the icon with it, at the same size.
        picture.setLocation(new Point2(20, 15));
        assertBounds(20, 15, 40, 30, figures(imageView, IconFigure.class).get(0));
        // Removes the temporary file once the view has been tested.
        png.delete();

        RectPresentation rect = place(F.createRectPresentation(), null, 20, 20, 100, 60);
        Painting box = Painting.of(new RectangleView(rect), 140, 100);
        // The outline is drawn but the inside at (70, 50) is left white.
        assertTrue(box.inked(20, 50) && box.inked(70, 80) && box.inked(20, 20));
        assertFalse(box.inked(70, 50));
        RectPresentation oval = place(F.createRectPresentation(), null, 20, 20, 100, 60);
        // The "shape" style set to "oval" makes the shape an ellipse inside the same box.
        oval.getStyleMap().put("shape", "oval");
        Painting ellipse = Painting.of(new RectangleShape(oval), 140, 100);
        // (20, 50) is the left end of the ellipse's middle and (70, 20) is the top of its middle;
        // the box corner (21, 21) lies outside the curve and stays white.
        assertTrue(ellipse.inked(20, 50) && ellipse.inked(70, 20));
        assertFalse(ellipse.inked(21, 21));

        // The polyline is not placed; its points alone give its route, a V from (10, 10) down to
        // (60, 40) and back up to (110, 10).
        PolyLinePresentation line = F.createPolyLinePresentation();
        line.getPoints().add(new Point2(10, 10));
        line.getPoints().add(new Point2(60, 40));
        line.getPoints().add(new Point2(110, 10));
        Painting polyline = Painting.of(new PolyLineView(line), 130, 60);
        // (35, 25) and (85, 25) are the midpoints of the two segments and (60, 40) is the vertex;
        // (60, 20) lies between the arms of the V and stays white.
        assertTrue(polyline.inked(35, 25) && polyline.inked(60, 40) && polyline.inked(85, 25));
        assertFalse(polyline.inked(60, 20));
    }

    @Test
    void theFrameDrawsItsBodyAndANameTabFittedToTheName() {
        FramePresentation p = place(F.createFramePresentation(), model, 10, 10, 200, 120);
        // The name is set after the frame is placed, so update is called to fit the tab to it.
        model.setName("Shop");
        FrameView view = new FrameView(p);
        view.update();
        // The tab is 20 wider than the label and 10 taller than the header; with the frame at (10,
        // 10), its right end is at 10 + tabWidth.
        double tabWidth = 20 + p.getLabelWidth();
        double tabHeight = 10 + p.getHeaderHeight();
        ArrowFigure tab = figures(view, ArrowFigure.class).get(0);
        Point2[] points = tab.getPoints();
        // The first point is the top-right of the tab, one pixel below the frame's top.
        assertEquals(new Point2(10 + tabWidth, 11), points[0]);
        // The bottom-right point sits 10 to the left of the top-right one, which cuts the tab's
        // corner; the third point closes the bottom at the frame's left edge.
        assertEquals(new Point2(10 + tabWidth - 10, 10 + tabHeight), points[2]);
        assertEquals(new Point2(10, 10 + tabHeight), points[3]);
        BindingLabelFigure name = label(view, "Shop");
        // The name sits 10 in from the left and 5 down from the top, at the label width and header
        // height.
        assertBounds(20, 15, p.getLabelWidth(), p.getHeaderHeight(), name);
        assertFalse(name.getFont().isItalic());
        Painting image = Painting.of(view, 240, 160);
        // The body's left edge (10), bottom edge (130) and right edge (210) are inked; the inside
        // at (100, 60) is white.
        assertTrue(image.inked(10, 100) && image.inked(100, 130) && image.inked(210, 100));
        assertTrue(image.inked((int) (10 + tabWidth), 15) && image.inked(12, (int) (10 + tabHeight)));
        assertTrue(image.inkIn(20, 15, (int) p.getLabelWidth(), 14) > 20);
        assertFalse(image.inked(100, 60));
        assertNotNull(view.getModel());
    }

    @Test
    void aFrameOnAClassDiagramShowsItsTitleInTheTabAndNoLabel() {
        FramePresentation p = place(F.createFramePresentation(), model, 10, 10, 200, 120);
        model.setName("Shop");
        // Setting a title on a frame in a class diagram shows the title in the tab instead of the
        // model's name.
        p.setTitle("Shop");
        net.dalvavo.jmodel.UMLDiagram diagram = F.createUMLClassDiagram();
        diagram.setName("Shop classes");
        diagram.addPresentation(p);
        FrameView view = new FrameView(p);
        view.update();
        Painting image = Painting.of(view, 240, 160);
        assertTrue(image.inkIn(20, 15, (int) p.getTitleWidth(), 14) > 20);
        // Nothing is drawn to the right of the title where a label would go, and nothing is drawn
        // below the header.
        assertEquals(0, image.inkIn((int) (30 + p.getTitleWidth()), 12, (int) p.getLabelWidth() - 10, 20));
        assertEquals(0, image.inkIn(12, (int) (22 + p.getHeaderHeight()), 190, 16));
    }

    @Test
    void aFrameWithoutATitleOnAClassDiagramShowsTheDiagramTitleInItsTab() {
        // A frame with no model element takes its title from its diagram.
        FramePresentation p = place(F.createFramePresentation(), null, 10, 10, 200, 120);
        net.dalvavo.jmodel.UMLDiagram diagram = F.createUMLClassDiagram();
        diagram.setName("Shelf plan");
        diagram.addPresentation(p);
        FrameView view = new FrameView(p);
        // The label shows the diagram's kind before its name.
        BindingLabelFigure title = label(view, "class Shelf plan");
        double tabRight = figures(view, ArrowFigure.class).get(0).getPoints()[0].x;
        assertTrue(tabRight >= title.getX() + title.getTextWidth(), "the tab holds the title");
    }

    @Test
    void aSequenceFrameShowsTheDiagramTitleOnItsLabelsLineInItsTab() {
        // In a sequence diagram the frame's labelFigure carries the diagram title, and the tab is
        // widened to hold it.
        FramePresentation p = place(F.createFramePresentation(), null, 10, 10, 200, 120);
        net.dalvavo.jmodel.UMLDiagram diagram = F.createUMLSequenceDiagram();
        diagram.setName("Lending");
        diagram.addPresentation(p);
        FrameView view = new FrameView(p);
        Point2[] tab = figures(view, ArrowFigure.class).get(0).getPoints();
        assertTrue(tab[0].x >= view.labelFigure.getX() + view.labelFigure.getTextWidth(), "the tab holds the title");
        Painting image = Painting.of(view, 240, 160);
        // Ink lies within the tab, two pixels inside its edges, and nothing appears in the band
        // just below it.
        assertTrue(image.inkIn(12, 12, (int) (tab[0].x - 14), (int) (tab[3].y - 14)) > 20);
        assertEquals(0, image.inkIn(12, (int) tab[3].y + 2, 190, 20), "nothing below the tab");
    }

    @Test
    void aSequenceFrameOfTheInteractionReadsTheDiagramTitleAlone() {
        // The frame shows the interaction that has the same name as the diagram.
        FramePresentation p = place(F.createFramePresentation(),
                model.createPackagedElement("Checkout", org.eclipse.uml2.uml.UMLPackage.Literals.INTERACTION), 10, 10,
                200, 120);
        net.dalvavo.jmodel.UMLDiagram diagram = F.createUMLSequenceDiagram();
        diagram.setName("Checkout");
        diagram.addPresentation(p);
        FrameView view = new FrameView(p);
        // The label's text is empty and its subtitle reads "sd Checkout"; joining them with a bar
        // checks both at once.
        assertEquals("|sd Checkout", view.labelFigure.getText() + "|" + view.labelFigure.getSubtitle());
        // The tab's label width is exactly the width of that subtitle.
        assertEquals(p.getTextWidth("sd Checkout"), p.getLabelWidth());
    }

    @Test
    void aShapeNotationPlacesItsShapeSegmentsAndTextAsFractionsOfTheBox() {
        // An action box of 100 x 50 at the origin, with depth 10.
        net.dalvavo.jmodel.ActionPresentation p = place(F.createActionPresentation(),
                UMLFactory.eINSTANCE.createOpaqueAction(), 0, 0, 100, 50);
        p.setLabel("go");
        p.setDepth(10);
        // The view fills the layer and label box that it is given, so the test can read them
        // afterwards.
        BadgeFigure layer = new BadgeFigure();
        BindingLabelFigure labelBox = new BindingLabelFigure();
        PresentationLabelView view = new PresentationLabelView(p, layer, labelBox);
        // Each segment separated by ";" is one part of the notation: the box, the label area, a
        // rectangle with arcs, and a text of size 10.
        view.setText("box 0,0 1,1; label 0.5,0.5 0.4,0; rect 0.1,0.2 0.9,0.8 4,4; text 0.5,0 size=10 \"s\"");

        // Width 100 with x from 0.1 to 0.9 gives a segment 80 wide; the arc is taken unscaled.
        ClassifierShape rect = figures(view, ClassifierShape.class).get(0);
        // Across the height, 0.2 and 0.8 of 50 give y 10 to 40, a height of 30.
        assertBounds(10, 10, 80, 30, rect);
        assertBounds(0, 0, 100, 50, figures(view, BodyFigure.class).get(0));
        assertBounds(0, 0, 100, 50, layer);
        // Depth 10: shape 9, segments 8, label box 6, layer 10.
        assertEquals(9, figures(view, BodyFigure.class).get(0).getDepth());
        assertEquals(8, rect.getDepth());
        assertEquals(6, labelBox.getDepth());
        // Label centre at (50, 25), half width 0.4: x 50, 80 wide, left 10; one line, 15 high.
        assertBounds(10, 17.5, 80, 15, labelBox);
        // The "s" is anchored at x 0.5 and y 0, and is centred on x 50.
        BindingLabelFigure text = figures(view, BindingLabelFigure.class).get(0);
        assertEquals(5, text.getY());
        assertEquals(50, text.getX() + net.dalvavo.jomt.jutil.TextMetrics.getWidth(text.getFont(), "s") / 2, 1e-9);

        // A text differing only in letter case is parsed again; the label follows the box.
        view.setText("BOX 0,0 1,1; label 0.5,0.5 0.4,0; rect 0.1,0.2 0.9,0.8 4,4; text 0.5,0 size=10 \"s\"");
        // Parsing again builds new figures, so the rectangle is looked up once more.
        rect = figures(view, ClassifierShape.class).get(0);
        // At a width of 200, x runs from 0.1 to 0.9 of it, 20 to 180, so the segment is 160 wide;
        // the height is unchanged.
        p.setWidth(200);
        view.update();
        assertBounds(20, 10, 160, 30, rect);
    }

    @Test
    void aShapeNotationThatIsEmptyOrDoesNotParseShowsNoFigures() {
        net.dalvavo.jmodel.ActionPresentation p = place(F.createActionPresentation(),
                UMLFactory.eINSTANCE.createOpaqueAction(), 0, 0, 100, 50);
        PresentationLabelView view = new PresentationLabelView(p, new BadgeFigure(), new BindingLabelFigure());
        // An empty text yields no figures.
        view.setText("");
        assertTrue(figures(view, BodyFigure.class).isEmpty());
        view.setText("box 0,0 1,1");
        assertEquals(1, figures(view, BodyFigure.class).size());
        // "box" with only one point does not parse, and the figures from the earlier text are
        // removed.
        view.setText("box 0,0");
        assertTrue(figures(view, BodyFigure.class).isEmpty());
    }
}
