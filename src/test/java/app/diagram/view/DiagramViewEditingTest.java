/*
 * Opens the example projects as the application does and drives their diagram views with synthetic
 * mouse and key events on the event thread, then checks the model elements, label texts and
 * presentation positions that result. Before each test both projects are read and opened in one
 * window, and the last two open diagrams are taken as shop and sequence; after each test every
 * internal frame and then the window are disposed. The doubleClick helpers select the view's frame
 * before clicking, and openActivity swaps the window for one holding activity.xml. Relation drags
 * send press, drag and release with fixed coordinates that fit these example files.
 */
package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.key;
import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.popupWindow;
import static app.diagram.view.AssistFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.text.JTextComponent;

import net.dalvavo.golf.control.CommandAction;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.CreateMode;
import net.dalvavo.jmodel.DependencyPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ObjectFlowPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.Main;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ProjectView;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The example files shop.xml and sequence.xml open as a new user opens them, edited with the
 * mouse and the keys on their diagram views.
 */
class DiagramViewEditingTest {

    /**
     * Kept in reading order, so index 0 is the shop project and index 1 the sequence project, as
     * the frame selection test relies on.
     */
    private final List<ProjectView> projects = new ArrayList<ProjectView>();
    private JFrame window;
    private DiagramView shop;
    private DiagramView sequence;

    @BeforeEach
    void open() throws Exception {
        for (String file : Arrays.asList("shop", "sequence")) {
            projects.add(Main.readProject(Paths.get("examples", file + ".xml")));
        }
        onEdt(() -> window = Main.open(projects));
        // Assumes the open diagrams list ends with the views of shop then sequence, in the order
        // the projects were passed to Main.open.
        List<DiagramView> views = AppContext.instance.getOpenDiagrams();
        shop = views.get(views.size() - 2);
        sequence = views.get(views.size() - 1);
    }

    /**
     * Frames are disposed before the window that holds them.
     */
    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            for (JInternalFrame frame : frames()) {
                frame.dispose();
            }
            window.dispose();
        });
    }

    private JInternalFrame[] frames() {
        return ((JDesktopPane) window.getContentPane()).getAllFrames();
    }

    private JInternalFrame frameOf(DiagramView view) {
        // get throws NoSuchElementException when no frame holds the view.
        return Arrays.stream(frames()).filter(frame -> frame.getContentPane().isAncestorOf(view)).findFirst().get();
    }

    /**
     * Selects the frame of the view, then double clicks the label that shows the text.
     */
    private AssistTextBase doubleClick(DiagramView view, String text) throws Exception {
        // The first figure that is an AssistTextBase with exactly this text; get throws when none
        // matches.
        AssistTextBase label = Arrays.stream(view.getFigures()).filter(figure -> figure instanceof AssistTextBase
                && text.equals(((AssistTextBase) figure).getText())).map(AssistTextBase.class::cast).findFirst().get();
        doubleClick(view, new Point2(label.getBounds().getCenterX(), label.getBounds().getCenterY()));
        return label;
    }

    /**
     * Selects the frame of the view, then double clicks the point.
     */
    private void doubleClick(DiagramView view, Point2 at) throws Exception {
        // The frame is selected before the clicks so its view is the current one when they arrive.
        onEdt(() -> frameOf(view).setSelected(true));
        // Press, release and click each carry a click count of 2, which together form one double
        // click.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            onEdt(() -> mouse(view, id, at, 2));
        }
    }

    private static void mouse(DiagramView view, int id, Point2 at, int clicks) {
        // Only a drag carries the button-down mask, so the view sees the button held while moving;
        // coordinates are cut to int.
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, (int) at.x, (int) at.y, clicks,
                false, MouseEvent.BUTTON1));
    }

    private static NamedElement element(Presentation presentation) {
        // The cast fails for a presentation whose model element is not a NamedElement.
        return (NamedElement) presentation.getModelElement();
    }

    @Test
    void aDoubleClickTypingAndEnterRenameTheClassAndTheViewShowsTheName() throws Exception {
        AssistTextBase name = doubleClick(shop, "Customer");
        JTextComponent field = editorOf(name);
        assertSame(shop, field.getParent());
        onEdt(() -> type(field, "Client"));
        onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));
        // Enter removes the editor from the view, writes the name to the class of the first
        // presentation and shows it on the label.
        assertNull(field.getParent());
        assertEquals("Client", element(shop.getDiagram().getPresentations().get(0)).getName());
        assertEquals("Client", name.getText());
    }

    @Test
    void aSecondDoubleClickEndsTheOpenEditSoThatEnterCommitsOneLabel() throws Exception {
        AssistTextBase customer = doubleClick(shop, "Customer");
        onEdt(() -> type(editorOf(customer), "Client"));
        AssistTextBase order = doubleClick(shop, "Order");
        // The second double click took the first editor out of the view.
        assertNull(editorOf(customer).getParent());
        onEdt(() -> type(editorOf(order), "Basket"));
        onEdt(() -> key(editorOf(order), KeyEvent.VK_ENTER, 0));
        // Customer keeps its name, so the text typed before the second double click was never
        // committed.
        assertEquals("Customer", element(shop.getDiagram().getPresentations().get(0)).getName());
        assertEquals("Basket", ((NamedElement) ((PresentationModel) order.getModel()).getModelElement()).getName());
    }

    @Test
    void enterOnTheUnchangedTextOfALabelWithItsOwnTextChangesNothing() throws Exception {
        // The label shows its own text, not the name of its element.
        AssistTextBase use = doubleClick(shop, "\u00abuse\u00bb");
        onEdt(() -> key(editorOf(use), KeyEvent.VK_ENTER, 0));
        // The element still has no name, so Enter on unchanged text wrote nothing.
        assertNull(((NamedElement) ((PresentationModel) use.getModel()).getModelElement()).getName());
    }

    @Test
    void aLabelWithItsOwnTextShowsWhatWasCommitted() throws Exception {
        AssistTextBase use = doubleClick(shop, "\u00abuse\u00bb");
        onEdt(() -> type(editorOf(use), "needs"));
        onEdt(() -> key(editorOf(use), KeyEvent.VK_ENTER, 0));
        // The commit is stored as the presentation's own label text.
        assertEquals("needs", use.getText());
        assertEquals("needs", ((PresentationModel) use.getModel()).getPresentation().getLabel());
    }

    @Test
    void aNameLabelThatTheProgramPlacesFollowsItsTextSoADoubleClickOnTheTextsEndEditsIt() throws Exception {
        List<Presentation> classes = shop.getDiagram().getPresentations();
        List<Presentation> lifelines = sequence.getDiagram().getPresentations();
        // a dependency from Customer to Product and a message from shop to stock, placed as new ones
        for (BinaryRelationPresentation relation : Arrays.asList(
                CreateMode.create("CreateDependencyMode", classes.get(0), classes.get(3), null),
                CreateMode.create("CreateMessageMode", lifelines.get(0), lifelines.get(1), new Point2(0, 300)))) {
            // Each relation is clicked in the view of the diagram it was created on.
            DiagramView view = relation.getDiagram() == shop.getDiagram() ? shop : sequence;
            // Renamed on the event thread so the name label takes the longer text before the
            // click.
            onEdt(() -> ((NamedElement) relation.getModelElement()).setName("needs all of them"));
            LabelPresentation name = relation.getNameLabel();
            // Aims 3 pixels inside the label's right end and 5 below its top, a spot that is hit
            // only when the label has grown with the new text.
            doubleClick(view, new Point2(name.getLeftX() + name.getLabelWidth() - 3, name.getTop() + 5));
            // labelOf finds, through the view's part lookup, the figure that draws this
            // presentation.
            AssistTextBase label = (AssistTextBase) CommandAction.labelOf(view.getPartLookup(), name);
            assertSame(view, editorOf(label).getParent());
            // its presentation keeps the size of the text, which the diagram's size counts
            assertEquals(label.getBounds(), name.getBounds());
        }
    }

    @Test
    void aDoubleClickOnTheLineOfARelationWithoutANameOpensItsName() throws Exception {
        List<Presentation> classes = shop.getDiagram().getPresentations();
        BinaryRelationPresentation needs = CreateMode.create("CreateDependencyMode", classes.get(0), classes.get(3),
                null);
        // The relation has no name yet, so the click lands on its line at the midpoint.
        doubleClick(shop, needs.getMidPoint());
        AssistTextBase name = (AssistTextBase) CommandAction.labelOf(shop.getPartLookup(), needs.getNameLabel());
        onEdt(() -> type(editorOf(name), "needs"));
        onEdt(() -> key(editorOf(name), KeyEvent.VK_ENTER, 0));
        assertEquals("needs", element(needs).getName());
    }

    @Test
    void aConstraintsLabelWithItsOwnTextShowsTheEdit() throws Exception {
        BinaryRelationPresentation refers = (BinaryRelationPresentation) shop.getDiagram().getPresentations().stream()
                .filter(p -> p instanceof DependencyPresentation).findFirst().get();
        // A string constraint on the dependency's element is created in its nearest package, and a
        // label with its own text is added to the relation.
        Constraint quick = element(refers).getNearestPackage().createOwnedRule("quick");
        ((LiteralString) quick.createSpecification(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("under 2h");
        quick.getConstrainedElements().add(element(refers));
        onEdt(() -> refers.addLabel(PartLookupTest.label(700, 150, "max two hours")));
        // The view shows the label's own text inside braces.
        AssistTextBase label = doubleClick(shop, "{max two hours}");
        onEdt(() -> type(editorOf(label), "{at most 3 hours}"));
        onEdt(() -> key(editorOf(label), KeyEvent.VK_ENTER, 0));
        // The braces typed with the text are not stored in the specification, but the label shows
        // them again.
        assertEquals("at most 3 hours", quick.getSpecification().stringValue());
        assertEquals("{at most 3 hours}", label.getText());
    }

    @Test
    void startingAnEditInAnotherViewEndsTheOpenOne() throws Exception {
        AssistTextBase customer = doubleClick(shop, "Customer");
        doubleClick(sequence, "shop");
        // The double click in the other view ended the edit in shop.
        assertNull(editorOf(customer).getParent());
    }

    @Test
    void aLabelThatItsViewSetsContentAssistUpOnEditsInPlace() throws Exception {
        AssistTextBase lifeline = doubleClick(sequence, "shop");
        assertSame(sequence, editorOf(lifeline).getParent());
    }

    /**
     * Closes the window and opens activity.xml in its place; its view.
     */
    private DiagramView openActivity() throws Exception {
        // The new window replaces the field, so the after-each close disposes it too.
        close();
        ProjectView activity = Main.readProject(Paths.get("examples", "activity.xml"));
        onEdt(() -> window = Main.open(Arrays.asList(activity)));
        // The activity view is the current one once its window opens.
        return AppContext.instance.getDiagramView();
    }

    @Test
    void aDoubleClickOnAnActionsNameOpensItsEditor() throws Exception {
        DiagramView view = openActivity();
        assertSame(view, editorOf(doubleClick(view, "Ship")).getParent());
    }

    @Test
    void escapeLeavesTheModelAsItWas() throws Exception {
        AssistTextBase name = doubleClick(shop, "Customer");
        assertSame(shop, editorOf(name).getParent());
        onEdt(() -> type(editorOf(name), "Nobody"));
        onEdt(() -> key(editorOf(name), KeyEvent.VK_ESCAPE, 0));
        // Escape removes the editor without writing anything.
        assertNull(editorOf(name).getParent());
        assertEquals("Customer", element(shop.getDiagram().getPresentations().get(0)).getName());
        assertEquals("Customer", name.getText());
    }

    @Test
    void anAttributeTakesTheTypePickedInThePopupAndKeepsItsVisibility() throws Exception {
        AssistTextBase attribute = doubleClick(shop, "+ likes : Product");
        JTextComponent field = editorOf(attribute);
        // The editor leaves out the visibility sign that the label shows.
        assertEquals("likes : Product", field.getText());
        onEdt(() -> key(field, KeyEvent.VK_END, 0));
        // Seven backspaces from the end remove "Product", leaving "likes : " to complete.
        for (int i = 0; i < "Product".length(); i++) {
            onEdt(() -> key(field, KeyEvent.VK_BACK_SPACE, 0));
        }
        onEdt(() -> type(field, "O"));
        assertNotNull(popupWindow());
        // The first Enter takes Order from the popup into the text; the second commits the edit.
        onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));
        assertEquals("likes : Order", field.getText());
        onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));
        Property likes = (Property) ((PresentationModel) attribute.getModel()).getModelElement();
        assertEquals("Order", likes.getType().getName());
        // The type comes from the model, and the visibility sign is shown again.
        assertEquals("+ likes : Order", attribute.getText());
    }

    @Test
    void aSequenceMessageTakesTheOperationPickedInThePopupAndShowsIt() throws Exception {
        AssistTextBase label = doubleClick(sequence, "reserve()");
        // The message label's editor opens with the popup already shown.
        assertNotNull(popupWindow());
        onEdt(() -> type(editorOf(label), "rel"));
        onEdt(() -> key(editorOf(label), KeyEvent.VK_ENTER, 0));
        Message reserve = (Message) ((PresentationModel) label.getModel()).getModelElement();
        assertEquals("release", reserve.getSignature().getName());
        // Only the start is checked, since the label may show more after the operation's name.
        assertTrue(label.getText().startsWith("release"), label.getText());
    }

    @Test
    void anotherMessagePickedInThePopupLendsItsOwnSignature() throws Exception {
        AssistTextBase label = doubleClick(sequence, "reserve()");
        onEdt(() -> type(editorOf(label), "no"));
        onEdt(() -> key(editorOf(label), KeyEvent.VK_ENTER, 0));
        Message reserve = (Message) ((PresentationModel) label.getModel()).getModelElement();
        // Picking another message copies its name and leaves no signature.
        assertEquals("notify()", reserve.getName());
        assertNull(reserve.getSignature());
    }

    @Test
    void draggingASegmentReshapesTheRelationAndItsPresentationKeepsThePoints() throws Exception {
        BinaryRelationPresentation places = (BinaryRelationPresentation) shop.getDiagram().getPresentations().stream()
                .filter(p -> p instanceof BinaryRelationPresentation && "places".equals(element(p).getName()))
                .findFirst().get();
        Point2 start = places.getStartPoint();
        Point2 end = places.getEndPoint();
        // The middle between the relation's end points, then 40 pixels below it as the drop point.
        Point2 middle = new Point2((start.x + end.x) / 2, (start.y + end.y) / 2);
        Point2 to = new Point2(middle.x, middle.y + 40);
        // Press and release carry a click count of 1, the drag 0.
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_PRESSED, middle, 1));
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_DRAGGED, to, 0));
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_RELEASED, to, 1));
        // The drop point became one of the relation's points, while its start stayed where it was.
        assertTrue(places.getPoints().contains(to), places.getPoints().toString());
        assertEquals(start, places.getStartPoint());
        assertEquals(new Point2(222, 98), places.getNameLabel().getLocation());
    }

    @Test
    void draggingARelationMovesItsConstraintAndStereotypeLabelsWithItsNameAndTheSizeHoldsThem() throws Exception {
        BinaryRelationPresentation places = (BinaryRelationPresentation) shop.getDiagram().getPresentations().stream()
                .filter(p -> p instanceof BinaryRelationPresentation && "places".equals(element(p).getName()))
                .findFirst().get();
        // An extra label at (222, 100), whose offset from the name label should survive the drag.
        LabelPresentation other = PartLookupTest.label(222, 100, "rare");
        onEdt(() -> places.addLabel(other));
        Point2 name = places.getNameLabel().getLocation();
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_PRESSED, new Point2(240, 80), 1));
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_DRAGGED, new Point2(240, 600), 0));
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_RELEASED, new Point2(240, 600), 1));
        Point2 moved = places.getNameLabel().getLocation();
        // The extra label moved by the same offset as the name label.
        assertEquals(new Point2(222 + moved.x - name.x, 100 + moved.y - name.y), other.getLocation());
        // The view's preferred height ends 4 pixels below the moved label, within 1, so the view
        // grows to hold it.
        assertEquals(other.getBottom() + 4, shop.getPreferredSize().height, 1);
    }

    @Test
    void draggingAnAssociationsEndMovesTheConstraintsOfThatEndWithIt() throws Exception {
        AssociationPresentation places = (AssociationPresentation) shop.getDiagram().getPresentations().stream()
                .filter(p -> p instanceof AssociationPresentation && "places".equals(element(p).getName()))
                .findFirst().get();
        Association association = (Association) places.getModelElement();
        Constraint ordered = association.getNearestPackage().createOwnedRule("ordered");
        ((LiteralString) ordered.createSpecification(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("ordered");
        // end 0 is the end at the last point
        ordered.getConstrainedElements().add(association.getMemberEnds().get(0));
        LabelPresentation label = PartLookupTest.label(260, 100, null);
        label.setModelElement(ordered);
        onEdt(() -> places.addConstraintLabel(label));
        // A drag 50 pixels straight down from a point near the end at the last point.
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_PRESSED, new Point2(320, 80), 1));
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_DRAGGED, new Point2(320, 130), 0));
        onEdt(() -> mouse(shop, MouseEvent.MOUSE_RELEASED, new Point2(320, 130), 1));
        // The label moved by the same 50 pixels, to (260, 150).
        assertEquals(new Point2(260, 150), label.getLocation());
        // The view also shows the constraint text in braces at the new y.
        assertTrue(Arrays.stream(shop.getFigures()).anyMatch(figure -> figure instanceof BindingLabelFigure
                && "{ordered}".equals(((BindingLabelFigure) figure).getText())
                && ((BindingLabelFigure) figure).getY() == 150), "the view shows it there");
    }

    @Test
    void draggingAnObjectFlowMovesItsWeightLabelWithItsName() throws Exception {
        DiagramView view = openActivity();
        ObjectFlowPresentation flow = (ObjectFlowPresentation) view.getDiagram().getPresentations().stream()
                .filter(ObjectFlowPresentation.class::isInstance).findFirst().get();
        Point2 name = flow.getNameLabel().getLocation();
        Point2 weight = flow.getWeightLabel().getLocation();
        // A drag 50 pixels to the right.
        onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, new Point2(510, 200), 1));
        onEdt(() -> mouse(view, MouseEvent.MOUSE_DRAGGED, new Point2(560, 200), 0));
        onEdt(() -> mouse(view, MouseEvent.MOUSE_RELEASED, new Point2(560, 200), 1));
        Point2 moved = flow.getNameLabel().getLocation();
        assertTrue(moved.x > name.x, moved.toString());
        // The weight label moved by the same offset as the name label.
        assertEquals(new Point2(weight.x + moved.x - name.x, weight.y + moved.y - name.y),
                flow.getWeightLabel().getLocation());
    }

    @Test
    void theCurrentViewAndProjectFollowTheSelectedFrame() throws Exception {
        // The sequence view is current right after opening, as its project was opened last.
        assertSame(sequence, AppContext.instance.getDiagramView());
        onEdt(() -> frameOf(shop).setSelected(true));
        assertSame(shop, AppContext.instance.getDiagramView());
        // The current project switches along with the selected frame.
        assertSame(projects.get(0), ProjectAccessor.INSTANCE.getProject());
        onEdt(() -> frameOf(sequence).setSelected(true));
        assertSame(sequence, AppContext.instance.getDiagramView());
        assertSame(projects.get(1), ProjectAccessor.INSTANCE.getProject());
    }

    @Test
    void closingAFrameReleasesTheDiagramsView() throws Exception {
        // The frame's default close action releases the view.
        onEdt(() -> frameOf(sequence).doDefaultCloseAction());
        // The diagram has no part lookup left, and the view is gone from the open diagrams.
        assertNull(PartLookup.getInstance(sequence.getDiagram()));
        assertFalse(AppContext.instance.getOpenDiagrams().contains(sequence));
        // The remaining shop view becomes the current one.
        assertSame(shop, AppContext.instance.getDiagramView());
        // Its views no longer listen to the presentations.
        for (Presentation presentation : sequence.getDiagram().getPresentations()) {
            // No BaseNodeView stays attached to any of the sequence diagram's presentations.
            assertFalse(presentation.eAdapters().stream().anyMatch(BaseNodeView.class::isInstance), presentation.toString());
        }
    }
}
