/*
 * Tests that the tool buttons next to diagram nodes and edges enter creation modes, draw
 * relations, add features and start in-place label editing. Most tests open an example project
 * through Main.open on the event thread and then read the open view and the current mode from the
 * shared AppContext.instance. A test moves the OS pointer with a Robot so that hover-dependent
 * buttons appear, then dispatches synthetic mouse and key events straight to the view. Each
 * windowed test disposes its frame in a finally block, so the next test's open starts from a fresh
 * window. A few tests build views or presentations in memory with no window and check layout,
 * commit parsing or drop-down contents directly.
 */
package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.key;
import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import net.dalvavo.golf.control.CommandAction;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;
import net.dalvavo.jmodel.ChoicePresentation;
import net.dalvavo.jmodel.CreateMode;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.PrimitiveTypePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jomt.Main;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

/**
 * The tool buttons beside the nodes of shop.xml, opened as the start opens it, under the pointer.
 */
class ToolButtonTest {

    /**
     * Builds a single-click primary-button event with no modifiers and truncates the coordinates
     * to int, so 100.9 becomes 100. It dispatches the event to the view itself, so no
     * window-system routing or pointer position is involved.
     */
    private static void mouse(DiagramView view, int id, double x, double y) {
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, (int) x, (int) y, 1, false,
                MouseEvent.BUTTON1));
    }

    /**
     * Moves the real pointer, which the views read to place their buttons, and tells the view.
     */
    private static void point(DiagramView view, double x, double y) throws Exception {
        // getLocationOnScreen needs the view to be showing, so this only works after open has made
        // the frame visible.
        Point screen = view.getLocationOnScreen();
        new Robot().mouseMove(screen.x + (int) x, screen.y + (int) y);
        // The pause lets the OS pointer move land before the view is told, because the buttons are
        // placed from the pointer's real position.
        Thread.sleep(200);
        // The synthetic move is what makes the view recompute which hover buttons show.
        onEdt(() -> mouse(view, MouseEvent.MOUSE_MOVED, x, y));
    }

    /**
     * The window that the start opens on the example file.
     */
    private static JFrame open(String file) throws Exception {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // frame out of the event-thread call.
        JFrame[] window = new JFrame[1];
        // The project is read from the path and passed to Main.open as a one-element list, so
        // exactly one project is opened.
        onEdt(() -> window[0] = Main.open(Collections.singletonList(Main.readProject(Paths.get(file)))));
        return window[0];
    }

    /**
     * The visible tool button whose bounds hold the point.
     */
    private static ToolButton buttonAt(DiagramView view, double x, double y) {
        // findFirst().get() throws when no visible ToolButton covers the point, which fails the
        // calling test instead of returning null.
        return (ToolButton) view.getWidgetGroup().getChildren().stream().filter(figure -> figure instanceof ToolButton
                && figure.isVisible() && figure.getBounds().contains(x, y)).findFirst().get();
    }

    @Test
    void aPressOnAClassesButtonThenOnAnotherClassDrawsAnAssociationAndEscapeEndsTheMode() throws Exception {
        JFrame window = open("examples/shop.xml");
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            Presentation customer = presentations.get(0);
            Presentation order = presentations.get(1);
            // The pointer rests over the first class, and the button is then looked for 15 pixels
            // higher, at y 30.
            point(view, 100, 45);
            ToolButton button = buttonAt(view, 100, 30);
            // The command holds a "SetMode%" prefix followed by the mode that a press enters.
            assertEquals("SetMode%CreateAssociationMode", button.getCommand());

            // Pressing 4 pixels inside the button's corner keeps the press within its bounds.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
            assertEquals("CreateAssociationMode", AppContext.instance.getMode());
            // A second press on Order at (380, 80) completes the association, which clears the
            // mode and appends the new edge.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 380, 80));
            assertNull(AppContext.instance.getMode());
            // This relies on the new association being the last presentation in the diagram's
            // list.
            AssociationPresentation line = (AssociationPresentation) presentations.get(presentations.size() - 1);
            assertSame(order, line.getTarget());
            assertTrue(((Association) line.getModelElement()).getEndTypes().contains(order.getModelElement()));
            // The edge's view is found by comparing the presentation by identity, not by equality.
            AssociationEdgeView lineView = (AssociationEdgeView) view.getPartLookup().getChildren().stream()
                    .filter(figure -> figure.getModel() != null
                            && ((PresentationModel) figure.getModel()).getPresentation() == line).findFirst().get();

            // its multiplicity button starts editing the end's label in place
            Point2 end = line.getPoints().get(0);
            // The pointer is moved 4 pixels right of the edge's first point, so that end's hover
            // tools show.
            point(view, end.x + 4, end.y);
            ActivityNodeBadge multiplicity = lineView.getTools().stream().filter(tool -> tool.isVisible()
                    && tool.getCommand().contains("Multiplicity")).findFirst().get();
            // Pressing the badge's centre avoids its edges, where another figure could take the
            // press.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, multiplicity.getX() + multiplicity.getWidth() / 2,
                    multiplicity.getY() + multiplicity.getHeight() / 2));
            // Editing in place means the label's editor has been added to the view, so either
            // end's multiplicity label may be the one being edited.
            assertTrue(Arrays.asList(lineView.multiA, lineView.multiB).stream()
                    .anyMatch(label -> editorOf((AssistTextBase) label).getParent() == view));

            // The count is taken first so the test can show that a press after Escape adds
            // nothing.
            int count = presentations.size();
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
            // Escape is sent to the view with no character, just as the mode handler would receive
            // it from the keyboard.
            onEdt(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE,
                    KeyEvent.CHAR_UNDEFINED)));
            assertNull(AppContext.instance.getMode());
            // The same press that drew an association earlier now falls outside any mode, so the
            // list size stays the same.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 380, 80));
            assertEquals(count, presentations.size());
        } finally {
            onEdt(() -> window.dispose());
        }
    }

    @Test
    void aButtonThatHidesItselfShowsOnlyWhileThePointerIsOverItsNodeAndOthersStay() throws Exception {
        // In states.xml the initial state's tool shows at all times, while the state's first tool
        // follows the pointer.
        JFrame window = open("examples/states.xml");
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<ChildFigure> views = view.getPartLookup().getChildren();
            BaseNodeView initial = (BaseNodeView) views.stream().filter(InitialStateFigure.class::isInstance)
                    .findFirst().get();
            BaseNodeView open = (BaseNodeView) views.stream().filter(StateNodeView.class::isInstance).findFirst()
                    .get();
            point(view, 180, 100);
            assertTrue(open.getTools().get(0).isVisible());
            // (700, 400) lies away from the state, so its own hover tool hides, while the initial
            // state's tool stays visible.
            point(view, 700, 400);
            assertFalse(open.getTools().get(0).isVisible());
            assertTrue(initial.getTools().get(0).isVisible());
        } finally {
            onEdt(() -> window.dispose());
        }
    }

    @Test
    void aCallBehaviorActionAndAChoiceShowTheirButtonsWhileThePointerIsOverThem() throws Exception {
        // Both presentations are built in memory, and each is added to a different example diagram
        // in turn.
        CallBehaviorActionPresentation pay = JmodelFactory.INSTANCE.createCallBehaviorActionPresentation();
        pay.setModelElement(UMLFactory.eINSTANCE.createCallBehaviorAction());
        Pseudostate hot = UMLFactory.eINSTANCE.createPseudostate();
        hot.setKind(PseudostateKind.CHOICE_LITERAL);
        ChoicePresentation choice = JmodelFactory.INSTANCE.createChoicePresentation();
        choice.setModelElement(hot);
        for (RectPresentation node : Arrays.asList(pay, choice)) {
            JFrame window = open(node == pay ? "examples/activity.xml" : "examples/states.xml");
            DiagramView view = AppContext.instance.getDiagramView();
            try {
                // At (100, 250) with a size of 40 × 40, the later pointer position (105, 270)
                // falls inside the node.
                node.setLocation(new Point2(100, 250));
                node.setSize(40, 40);
                // The presentation is added on the event thread, so the view creates its figure
                // there.
                onEdt(() -> view.getDiagram().addPresentation(node));
                point(view, 105, 270);
                BaseNodeView nodeView = viewOf(view, node);
                // The view's class name is the failure message, so a failure shows which of the
                // two node kinds lacked a visible tool.
                assertTrue(nodeView.getTools().stream().anyMatch(tool -> tool.isVisible()
                        && tool.getParent() == nodeView), nodeView.getClass().getSimpleName());
            } finally {
                onEdt(() -> window.dispose());
            }
        }
    }

    @Test
    void aToolThatAPrimitiveDropsNeverShows() {
        // No window is opened: the view is built straight from the presentation and laid out by
        // update.
        PrimitiveTypePresentation money = JmodelFactory.INSTANCE.createPrimitiveTypePresentation();
        money.setModelElement(UMLFactory.eINSTANCE.createPrimitiveType());
        // far from the pointer, which a primitive's dependency button stands beside
        money.setLocation(new Point2(-5000, -5000));
        money.setSize(120, 80);
        PrimitiveTypeView view = new PrimitiveTypeView(money);
        // update comes before setElementVisible, so the tools exist when the node is made visible.
        view.update();
        view.setElementVisible(true);
        assertFalse(view.getTools().stream().anyMatch(tool -> tool.getCommand().contains("Dependency")));
        // A visible badge that has not been placed would be a stray tool, so none may exist.
        assertFalse(view.getChildren().stream().anyMatch(child -> child instanceof ActivityNodeBadge
                && child.isVisible() && !((ActivityNodeBadge) child).isPlaced()));
    }

    @Test
    void anEndsRoleAndMultiplicityButtonsLieApart() throws Exception {
        // The project is only read, never opened, and the association is created from its first
        // two nodes with a bend point at (380, 80).
        List<Presentation> nodes = Main.readProject(Paths.get("examples/shop.xml")).getDiagrams().get(0)
                .getPresentations();
        List<ActivityNodeBadge> tools = new AssociationEdgeView((AssociationPresentation) CreateMode.create(
                "CreateAssociationMode", nodes.get(0), nodes.get(1), new Point2(380, 80))).getTools();
        // Every badge intersects its own bounds, so a count of one means that it overlaps no other
        // badge.
        assertEquals(4, tools.size());
        for (ActivityNodeBadge one : tools) {
            assertEquals(1, tools.stream().filter(other -> other.getBounds().intersects(one.getBounds())).count());
        }
    }

    /**
     * Like buttonAt, this throws rather than returning null when no figure shows the presentation.
     */
    private static BaseNodeView viewOf(DiagramView view, Presentation presentation) {
        return (BaseNodeView) view.getPartLookup().getChildren().stream().filter(figure -> figure.getModel() != null
                && ((PresentationModel) figure.getModel()).getPresentation() == presentation).findFirst().get();
    }

    @Test
    void theAddAttributeButtonAddsAnAttributeToItsClassAndEditsItsLabelAndARoleButtonEditsItsEndsRole()
            throws Exception {
        JFrame window = open("examples/shop.xml");
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            BaseNodeView customer = viewOf(view, presentations.get(0));
            // The add-attribute tool is found by its exact command, whether or not it is visible.
            ActivityNodeBadge add = customer.getTools().stream()
                    .filter(tool -> tool.getCommand().equals("CreateAttribute")).findFirst().get();
            List<Property> attributes = ((org.eclipse.uml2.uml.Class) presentations.get(0).getModelElement())
                    .getOwnedAttributes();
            // With two existing attributes, for example, the new one sits at index 2 and is named
            // "attribute2".
            int count = attributes.size();
            // The press lands 8 pixels inside the button's corner.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, add.getX() + 8, add.getY() + 8));
            assertEquals("attribute" + count, attributes.get(count).getName());
            // The new attribute's label must both belong to this class's view and be open for
            // editing in the view.
            assertTrue(customer.getChildren().stream().anyMatch(label -> label instanceof AssistTextBase
                    && ((PresentationModel) label.getModel()).getModelElement() == attributes.get(count)
                    && editorOf((AssistTextBase) label).getParent() == view));

            // Passing null creates the association with no bend point, and the new presentation is
            // then looked up in the open view.
            AssociationEdgeView line = (AssociationEdgeView) viewOf(view, CreateMode.create("CreateAssociationMode",
                    presentations.get(0), presentations.get(1), null));
            // The action's source is the edge view, and the command names which end's role to
            // edit.
            onEdt(() -> new CommandAction("SetAssociationRoleA").actionPerformed(new ActionEvent(line, 0, "")));
            assertSame(view, editorOf((AssistTextBase) line.roleA).getParent());
            Property end = (Property) ((PresentationModel) line.roleA.getModel()).getModelElement();
            // The commit writes "buyer" into the end's name, while the end stays typed by the
            // first class.
            EditableNodeBase.commit((PresentationModel) line.roleA.getModel(), "buyer");
            assertEquals("buyer", end.getName());
            assertSame(presentations.get(0).getModelElement(), end.getType());
        } finally {
            onEdt(() -> window.dispose());
        }
    }

    @Test
    void aPressTakesTheButtonPaintedOnTopAndTheNodeUnderARelationsBounds() throws Exception {
        JFrame window = open("examples/shop.xml");
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            Presentation order = presentations.get(1);
            // Order has no attributes: its add-operation button is painted over half its add-attribute button
            List<ActivityNodeBadge> tools = viewOf(view, order).getTools();
            ActivityNodeBadge attribute = tools.stream().filter(tool -> tool.getCommand().equals("CreateAttribute"))
                    .findFirst().get();
            ActivityNodeBadge operation = tools.stream().filter(tool -> tool.getCommand().equals("CreateMethod"))
                    .findFirst().get();
            // The operation button's top lies strictly within the 16 pixels below the attribute
            // button's top, so the two overlap.
            assertTrue(operation.getY() > attribute.getY() && operation.getY() < attribute.getY() + 16);
            List<?> operations = ((org.eclipse.uml2.uml.Class) order.getModelElement()).getOwnedOperations();
            // The press lands 2 pixels below the operation button's top, inside the overlap, and
            // exactly one operation must result, so the button painted on top wins.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, operation.getX() + 8, operation.getY() + 2));
            assertEquals(1, operations.size());

            // a dependency from Customer to Product, whose bounds cover Order
            CreateMode.create("CreateDependencyMode", presentations.get(0), presentations.get(3), null);
            // Moving the pointer back over Customer shows its relation button, which is taken as
            // the first ToolButton among its tools.
            point(view, 100, 45);
            ActivityNodeBadge relation = viewOf(view, presentations.get(0)).getTools().stream()
                    .filter(ToolButton.class::isInstance).findFirst().get();
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, relation.getX() + 4, relation.getY() + 4));
            // The point (10, 70) inside Order lies within the dependency's bounds, and the node
            // there must still become the target.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, order.getBounds().x + 10,
                    order.getBounds().y + 70));
            assertSame(order, ((BinaryRelationPresentation) presentations.get(presentations.size() - 1)).getTarget());
        } finally {
            onEdt(() -> window.dispose());
        }
    }

    @Test
    void aPressInsideAPartitionTakesTheNodeThereTheModesOwnNodeTooAndOneOnItsLaneEndsTheMode() throws Exception {
        JFrame window = open("examples/activity.xml");
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            int count = presentations.size();
            // Take order's flow button, then Take order itself, which the flow cannot join to itself
            point(view, 180, 100);
            // Index 2 is Take order, and its flow button is the visible tool whose command enters
            // a mode.
            ActivityNodeBadge button = viewOf(view, presentations.get(2)).getTools().stream()
                    .filter(tool -> tool.isVisible() && tool.getCommand().startsWith("SetMode%")).findFirst().get();
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
            // A press on the mode's own node neither ends the mode nor adds a flow.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 180, 100));
            assertEquals("CreateControlFlowMode", AppContext.instance.getMode());
            assertEquals(count, presentations.size());
            // then Ship, both in the lane "Shop"
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 510, 100));
            assertNull(AppContext.instance.getMode());
            assertSame(presentations.get(4),
                    ((BinaryRelationPresentation) presentations.get(presentations.size() - 1)).getTarget());

            count = presentations.size();
            // Entering the mode again and pressing at (300, 200), where no node lies, must end the
            // mode and add nothing.
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 300, 200));
            assertNull(AppContext.instance.getMode());
            assertEquals(count, presentations.size());
        } finally {
            onEdt(() -> window.dispose());
        }
    }

    @Test
    void aMessageThatALifelinesButtonDrawsEditsItsNameInPlaceWhichEscapeLeavesUnset() throws Exception {
        JFrame window = open("examples/sequence.xml");
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            // The first pass names the message "pay" and confirms with Enter, and the second
            // escapes, so the name stays null.
            for (String name : Arrays.asList("pay", null)) {
                // the message button in the head of shop, then stock's line
                point(view, 110, 30);
                ToolButton button = buttonAt(view, 120, 30);
                onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
                // The two passes press at different heights, 300 and then 330, so the second
                // message lands below the first.
                onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 330, name == null ? 330 : 300));
                BinaryRelationPresentation message = (BinaryRelationPresentation) presentations
                        .get(presentations.size() - 1);
                JTextComponent field = editorOf(
                        (AssistTextBase) CommandAction.labelOf(view.getPartLookup(), message.getNameLabel()));
                assertSame(view, field.getParent());
                int code = name == null ? KeyEvent.VK_ESCAPE : KeyEvent.VK_ENTER;
                if (name != null) {
                    onEdt(() -> type(field, name));
                }
                // (a key that the content assist's list takes first, then the editor's)
                for (int i = 0; i < 2; i++) {
                    // The key is sent twice, once for each of the two handlers.
                    onEdt(() -> key(field, code, 0));
                }
                // Either key must remove the editor from the view.
                assertNull(field.getParent());
                assertEquals(name, ((NamedElement) message.getModelElement()).getName());
            }
        } finally {
            onEdt(() -> window.dispose());
        }
    }

    @Test
    void aMultiplicityLabelsCommitSetsTheEndsBoundsAndOtherTextLeavesThem() {
        // The "Multiplicity" kind tells commit to read the text as bounds.
        Property end = UMLFactory.eINSTANCE.createProperty();
        PresentationModel model = new PresentationModel(end, null, "Multiplicity");
        EditableNodeBase.commit(model, "0..*");
        // "0..*" gives lower 0 and upper -1, which is UML2's value for unlimited.
        assertEquals(Arrays.asList(0, -1), Arrays.asList(end.getLower(), end.getUpper()));
        EditableNodeBase.commit(model, "2");
        // A single number sets both bounds, so "2" gives 2..2.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(end.getLower(), end.getUpper()));
        EditableNodeBase.commit(model, "many");
        // Text that is not a multiplicity leaves the bounds as they were and is not written into
        // the name either.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(end.getLower(), end.getUpper()));
        assertNull(end.getName());
    }

    @Test
    void aNewAssociationsEndsOfferTheirMultiplicityButtonsUntilACommitWritesTheBounds() throws Exception {
        List<Presentation> nodes = Main.readProject(Paths.get("examples/shop.xml")).getDiagrams().get(0)
                .getPresentations();
        // Both ends of a fresh association start with no written bounds, so each offers a
        // multiplicity button.
        AssociationEdgeView view = new AssociationEdgeView((AssociationPresentation) CreateMode.create(
                "CreateAssociationMode", nodes.get(0), nodes.get(1), new Point2(380, 80)));
        assertEquals(2, view.getTools().stream().filter(tool -> tool.getCommand().contains("Multiplicity")).count());
        // After the commit and an update, multiA shows the committed text and only the other end
        // keeps its button.
        EditableNodeBase.commit((PresentationModel) view.multiA.getModel(), "0..*");
        view.update();
        assertEquals("0..*", view.multiA.getText());
        assertEquals(1, view.getTools().stream().filter(tool -> tool.getCommand().contains("Multiplicity")).count());
    }

    @Test
    void theDropDownListsCaptionsOfTheModesThatMakeSomethingFromItsNode() {
        IconHandle icon = new IconHandle((ImageIcon) IconProvider.getAssociationIcon());
        // Each drop-down key yields a list of caption and mode-name pairs.
        List<String[]> flows = new ToolButton(icon, "", 1, "diagramview.button.activity_action.drop_down_relation")
                .getModes();
        // The second entry of the activity action list is the object flow.
        assertEquals(Arrays.asList("Object Flow", "CreateObjectFlowMode"), Arrays.asList(flows.get(1)));
        List<String[]> relations = new ToolButton(icon, "", 1, "diagramview.button.class.drop_down_relation")
                .getModes();
        assertEquals(Arrays.asList("Association", "Dependency", "Note Anchor"),
                Arrays.asList(relations.get(0)[0], relations.get(1)[0], relations.get(2)[0]));
        // The class list has exactly three entries, with Note Anchor last.
        assertEquals(3, relations.size());
        assertEquals("CreateNoteAnchorMode", relations.get(2)[1]);
    }
}
