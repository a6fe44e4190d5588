/*
 * Tests PartLookup, the figure tree for a whole diagram, together with DiagramView, the component
 * that paints it. The tree's first two children are the frame and the grid, followed by one view
 * per presentation. Its bounds are the union of the presentations, lifelines and placed labels.
 * The component's preferred size extends those bounds by 4 beyond the right and bottom edges, and
 * is scaled by the zoom. The tests follow additions, removals and renames as they reach the views
 * and listeners. Two pieces of global state are involved: the app's current diagram view and the
 * grid preference. Both are reset after every test by noCurrentView.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.ModelChange;
import net.dalvavo.golf.model.ModelChangeEvent;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jmodel.UMLSequenceDiagram;
import net.dalvavo.jomt.jview.DiagramView;

import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The view of a whole diagram: its frame, grid and one view per presentation, following the
 * model's changes.
 */
class PartLookupTest {

    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;

    /**
     * New for each test: a model with two classes and an empty class diagram.
     */
    private final Model model = UMLFactory.eINSTANCE.createModel();
    private final org.eclipse.uml2.uml.Class customer = model.createOwnedClass("Customer", false);
    private final org.eclipse.uml2.uml.Class order = model.createOwnedClass("Order", false);
    private final UMLClassDiagram diagram = FACTORY.createUMLClassDiagram();

    /**
     * Clears the global state that the tests set; it is also called partway through a test to
     * switch the grid off.
     */
    @AfterEach
    void noCurrentView() {
        AppContext.instance.setDiagramView(null);
        PreferenceStore.instance.setValue("grid.diagram_visibility", "false");
    }

    /**
     * Every box is 120 x 80 at the given place.
     */
    private ClassifierPresentation box(org.eclipse.uml2.uml.Class element, double x, double y) {
        ClassifierPresentation box = FACTORY.createClassifierPresentation();
        box.setModelElement(element);
        box.setLocation(new Point2(x, y));
        box.setSize(120, 80);
        return box;
    }

    static LabelPresentation label(double x, double y, String text) {
        return label(FACTORY.createLabelPresentation(), x, y, text);
    }

    /**
     * Sets the given label to 40 x 16 at the place given and returns it, so that callers can chain
     * a setModelElement call; the text may be null.
     */
    static LabelPresentation label(LabelPresentation label, double x, double y, String text) {
        label.setLocation(new Point2(x, y));
        label.setSize(40, 16);
        label.setLabel(text);
        return label;
    }

    /**
     * An association with the labels its view reads placed: a name, the role and multiplicity
     * labels of both ends.
     */
    static AssociationPresentation association(Association element, Presentation from, Presentation to,
            Point2... points) {
        AssociationPresentation line = FACTORY.createAssociationPresentation();
        line.setModelElement(element);
        line.setSource(from);
        line.setTarget(to);
        line.setPoints(Arrays.asList(points));
        // The name label sits 50 to the right of and 20 above the first point, and is tied to the
        // association.
        label(line.getNameLabel(), points[0].x + 50, points[0].y - 20, null).setModelElement(element);
        // End 0 is at the first point and end 1 at the last.
        for (int end = 0; end < 2; end++) {
            Point2 at = points[end == 0 ? 0 : points.length - 1];
            // Role labels go 4 to the right of the first point, or 44 to the left of the last so
            // that their 40-pixel width ends 4 short of it, always 18 above; end i is tied to
            // member end 1 - i.
            label(line.getRoleLabels().get(end), at.x + (end == 0 ? 4 : -44), at.y - 18, null)
                    .setModelElement(element.getMemberEnds().get(1 - end));
            // Multiplicity labels go 2 below the same spots, reading "1" at the first end and
            // "0..*" at the last.
            label(line.getMultiplicityLabels().get(end), at.x + (end == 0 ? 4 : -44), at.y + 2,
                    end == 0 ? "1" : "0..*");
        }
        return line;
    }

    @Test
    void aDiagramGetsItsFrameItsGridAndAViewForEachPresentationAndIsPainted() throws Exception {
        ClassifierPresentation customerBox = box(customer, 40, 40);
        ClassifierPresentation orderBox = box(order, 300, 40);
        diagram.addPresentation(customerBox);
        diagram.addPresentation(orderBox);
        Association places = customer.createAssociation(true, AggregationKind.NONE_LITERAL, "orders", 0, -1, order,
                true, AggregationKind.NONE_LITERAL, "customer", 1, 1);
        diagram.addPresentation(association(places, customerBox, orderBox, new Point2(160, 80), new Point2(300, 80)));

        PartLookup view = new PartLookup(diagram);
        List<ChildFigure> children = view.getChildren();
        // Five children: the frame, the grid, two boxes and the association.
        assertEquals(5, children.size());
        // The frame and the grid come first, over the bounds of all the presentations, at the
        // greatest depth so that everything is painted over them.
        assertSame(view.getFrameElement(), children.get(0));
        assertSame(view.getGridElement(), children.get(1));
        // The boxes span x 40 to 160 and 300 to 420, and y 40 to 120, so the bounds are 380 x 80
        // from (40, 40).
        assertEquals(new Area(40, 40, 380, 80), view.getBounds());
        assertEquals(Integer.MAX_VALUE, view.getFrameElement().getDepth());
        assertEquals(Integer.MAX_VALUE, view.getGridElement().getDepth());
        assertEquals(40, view.getX());
        assertEquals(380, view.getWidth());
        // One view per presentation, of the kind createElementFor picks, showing it.
        assertTrue(children.get(2) instanceof ClassifierNodeView);
        assertTrue(children.get(3) instanceof ClassifierNodeView);
        assertTrue(children.get(4) instanceof AssociationEdgeView);
        assertSame(orderBox, ((BaseNodeView) children.get(3)).getPresentation());
        assertSame(view, ((BaseNodeView) children.get(4)).getDiagram());

        // The diagram component paints its view: the boxes, the line between them, and the grid
        // when the preferences show it.
        PreferenceStore.instance.setValue("grid.diagram_visibility", "true");
        DiagramView component = new DiagramView(diagram);
        BufferedImage image = paint(component, null);
        assertTrue(component.getPartLookup().isDiagram(diagram));
        // The bounds end at (420, 120); adding 4 to each gives 424 x 124.
        assertEquals(new java.awt.Dimension(424, 124), component.getPreferredSize());
        // The left and right edges of the boxes and the line between them are inked; the grid
        // shows, faintly, between the boxes.
        assertTrue(dark(image, 38, 100, 5, 1) && dark(image, 417, 100, 5, 1) && dark(image, 230, 78, 1, 5));
        // Between the boxes no pixel has red below 128, yet some pixels are inked, so the grid
        // shows only in light colours.
        assertFalse(dark(image, 200, 100, 60, 15));
        assertTrue(new Painting(image).inkIn(200, 100, 60, 15) > 0);
        // With the grid preference false, a new component draws nothing between the boxes.
        noCurrentView();
        assertEquals(0, new Painting(paint(new DiagramView(diagram), null)).inkIn(200, 100, 60, 15));
        // Zoomed, the component asks for the room of the zoomed diagram.
        component.getZoomModel().setZoom(2);
        assertEquals(new java.awt.Dimension(848, 248), component.getPreferredSize());
    }

    /**
     * The component painted at 500 x 200, within the clip when one is given.
     */
    private static BufferedImage paint(DiagramView component, java.awt.Rectangle clip) {
        // The size is set before painting; a null clip paints the whole component.
        component.setSize(500, 200);
        BufferedImage image = new BufferedImage(500, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 500, 200);
        g.setClip(clip);
        component.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void aChangeMadeOutsideTheEditorIsPaintedAtTheDiagramsNewSize() {
        ClassifierPresentation customerBox = box(customer, 40, 40);
        diagram.addPresentation(customerBox);
        DiagramView component = new DiagramView(diagram);
        List<DiagramEvent> told = new ArrayList<DiagramEvent>();
        component.getPartLookup().addListener(told::add);
        // A class view lays itself out on the change; the component is painted again, at the
        // size that the moved box needs.
        customerBox.setLocation(new Point2(820, 300));
        assertEquals(1, told.size());
        assertEquals(new java.awt.Dimension(944, 384), component.getPreferredSize());
        // Renaming the shown class tells the listeners again.
        customer.setName("Client");
        assertEquals(2, told.size());
    }

    @Test
    void aLabelFollowsTheTypeItShows() {
        // The attribute is typed by Order, so its label in the class box names that type.
        customer.createOwnedAttribute("likes", order);
        diagram.addPresentation(box(customer, 40, 40));
        DiagramView component = new DiagramView(diagram);
        order.setName("Purchase");
        assertTrue(Arrays.stream(component.getFigures()).anyMatch(figure -> figure instanceof AssistTextBase
                && "+ likes : Purchase".equals(((AssistTextBase) figure).getText())));
    }

    @Test
    void aStripPaintedAgainShowsWhatTheWholeViewShowsThere() {
        UMLSequenceDiagram sequence = FACTORY.createUMLSequenceDiagram();
        Interaction talk = (Interaction) model.createPackagedElement("Talk", UMLPackage.Literals.INTERACTION);
        Lifeline shop = talk.createLifeline("shop");
        shop.setRepresents(talk.createOwnedAttribute("shop", customer));
        LifelinePresentation head = FACTORY.createLifelinePresentation();
        head.setModelElement(shop);
        head.setLocation(new Point2(60, 20));
        head.setSize(100, 40);
        sequence.addPresentation(head);
        DiagramView component = new DiagramView(sequence);
        // The first painting covers the whole component and the second only a 40-high strip; the
        // strip must match the whole painting pixel for pixel.
        BufferedImage whole = paint(component, null);
        BufferedImage strip = paint(component, new java.awt.Rectangle(0, 100, 500, 40));
        for (int x = 0; x < 500; x++) {
            for (int y = 100; y < 140; y++) {
                assertEquals(whole.getRGB(x, y), strip.getRGB(x, y), x + "," + y);
            }
        }
    }

    @Test
    void theDiagramsSizeHoldsALifelinesLineAndLeavesRoomForTheLastLines() {
        UMLSequenceDiagram sequence = FACTORY.createUMLSequenceDiagram();
        Interaction talk = (Interaction) model.createPackagedElement("Talk", UMLPackage.Literals.INTERACTION);
        LifelinePresentation head = FACTORY.createLifelinePresentation();
        head.setModelElement(talk.createLifeline("shop"));
        head.setLocation(new Point2(60, 20));
        head.setSize(100, 40);
        // The lifeline hangs 300 below the 40-high head, so the bounds are 340 high and the size
        // is 164 x 364.
        head.setLifelineLength(300);
        sequence.addPresentation(head);
        DiagramView component = new DiagramView(sequence);
        assertEquals(new Area(60, 20, 100, 340), component.getPartLookup().getBounds());
        assertEquals(new java.awt.Dimension(164, 364), component.getPreferredSize());
    }

    @Test
    void theDiagramsSizeHoldsTheLabelsOfARelationThatArePlaced() {
        AssociationPresentation line = association(customer.createAssociation(true, AggregationKind.NONE_LITERAL,
                "orders", 0, -1, order, true, AggregationKind.NONE_LITERAL, "customer", 1, 1), null, null,
                new Point2(160, 80), new Point2(300, 80));
        // The name label moved to x 440 with a width of 40 ends at 480, and "rare" at y 150 with a
        // height of 16 ends at 166; the roles start at 80 - 18 = 62, giving bounds of 320 x 104
        // from (160, 62).
        line.getNameLabel().setLocation(new Point2(440, 90));
        line.addLabel(label(200, 150, "rare"));
        // one never placed, at the corner with no size, holds nothing
        line.addLabel(FACTORY.createLabelPresentation());
        diagram.addPresentation(line);
        DiagramView component = new DiagramView(diagram);
        // the line, the roles above it at (164, 62), the name moved right, "rare" below
        assertEquals(new Area(160, 62, 320, 104), component.getPartLookup().getBounds());
        assertEquals(new java.awt.Dimension(484, 170), component.getPreferredSize());
    }

    /**
     * True as soon as one pixel in the region has red below 128, which light grey pixels do not.
     */
    private static boolean dark(BufferedImage image, int x, int y, int width, int height) {
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if (new Color(image.getRGB(i, j)).getRed() < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void anAddedPresentationGetsAViewAndTheSelectionARemovedOneLosesItsViewsAndTheListenersAreTold() {
        ClassifierPresentation customerBox = box(customer, 40, 40);
        diagram.addPresentation(customerBox);
        DiagramView current = new DiagramView(diagram);
        // Made the app's current view, so a presentation added to the diagram becomes the
        // selection.
        AppContext.instance.setDiagramView(current);
        PartLookup view = current.getPartLookup();
        List<DiagramEvent> told = new ArrayList<DiagramEvent>();
        view.addListener(told::add);

        // The diagram tells its views, through its controller.
        ClassifierPresentation orderBox = box(order, 300, 200);
        diagram.addPresentation(orderBox);
        // Index 3 follows the frame, the grid and the customer box.
        BaseNodeView added = (BaseNodeView) view.getChildren().get(3);
        assertSame(orderBox, added.getPresentation());
        assertEquals(Collections.singletonList(added), current.getSelectionModel().getSelection());
        // The bounds grow to cover the new presentation, the frame with them.
        assertEquals(new Area(40, 40, 380, 240), view.getBounds());
        assertEquals(new Area(40, 40, 380, 240), view.getFrameElement().getBounds());
        assertEquals(1, told.size());

        // A change of another kind, or an addition to another diagram, changes nothing.
        view.applyChanges(new ModelChangeEvent(this, new ModelChange[] {new ModelChange(ModelChange.CHANGE, orderBox),
            new ModelChange(ModelChange.ADD, box(order, 0, 0))}, null));
        assertEquals(4, view.getChildren().size());
        assertEquals(1, told.size());

        // A removed presentation loses its views; the bounds keep what they covered.
        diagram.removePresentation(orderBox);
        assertFalse(view.getChildren().contains(added));
        assertEquals(3, view.getChildren().size());
        // After the removal the bounds are not shrunk.
        assertEquals(new Area(40, 40, 380, 240), view.getBounds());
        assertTrue(told.size() > 1);
    }

    @Test
    void aViewIsRegisteredWhileItIsHeldOpen() {
        // A view is registered for its diagram only while acquire has been called more times than
        // release; two acquires need two releases.
        PartLookup view = new PartLookup(diagram);
        assertNull(PartLookup.getInstance(diagram));
        view.acquire();
        view.acquire();
        assertSame(view, PartLookup.getInstance(diagram));
        view.release();
        assertSame(view, PartLookup.getInstance(diagram));
        view.release();
        assertNull(PartLookup.getInstance(diagram));
    }

    @Test
    void theRelatedViewsShowTheSameElementAndThePinsBelongToTheView() {
        ClassifierPresentation customerBox = box(customer, 40, 40);
        ClassifierPresentation againBox = box(customer, 40, 200);
        ClassifierPresentation orderBox = box(order, 300, 40);
        for (Presentation presentation : Arrays.asList(customerBox, againBox, orderBox)) {
            diagram.addPresentation(presentation);
        }
        PartLookup view = new PartLookup(diagram);
        BaseNodeView customerView = (BaseNodeView) view.getChildren().get(2);
        BaseNodeView againView = (BaseNodeView) view.getChildren().get(3);
        BaseNodeView orderView = (BaseNodeView) view.getChildren().get(4);
        // relatedOf gives the other views of the same element, not the view itself.
        assertEquals(Collections.singletonList(againView), view.relatedOf(customerView));
        assertTrue(view.relatedOf(orderView).isEmpty());

        // Once the order box is parented to the customer box, the order view is listed among the
        // customer view's pins.
        orderBox.setParent(customerBox);
        assertEquals(Collections.singletonList(orderView), view.pinsOf(customerView));
        assertTrue(view.pinsOf(againView).isEmpty());
    }
}
