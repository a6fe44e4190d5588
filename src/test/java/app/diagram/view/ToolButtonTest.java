package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

import net.dalvavo.golf.control.CommandAction;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.CreateMode;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.Main;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

/**
 * The tool buttons beside the nodes of shop.xml, opened as the start opens it, under the pointer.
 */
class ToolButtonTest {

    private static void mouse(DiagramView view, int id, double x, double y) {
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, (int) x, (int) y, 1, false,
                MouseEvent.BUTTON1));
    }

    @Test
    void aPressOnAClassesButtonThenOnAnotherClassDrawsAnAssociationAndEscapeEndsTheMode() throws Exception {
        JFrame[] window = new JFrame[1];
        onEdt(() -> window[0] = Main.open(Collections.singletonList(Main.readProject(Paths.get("examples/shop.xml")))));
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            Presentation customer = presentations.get(0);
            Presentation order = presentations.get(1);
            Point screen = view.getLocationOnScreen();
            new Robot().mouseMove(screen.x + 100, screen.y + 45);
            Thread.sleep(200);
            onEdt(() -> mouse(view, MouseEvent.MOUSE_MOVED, 100, 45));
            ToolButton button = (ToolButton) view.getWidgetGroup().getChildren().stream().filter(figure -> figure
                    instanceof ToolButton && figure.isVisible() && figure.getBounds().contains(100, 30)).findFirst().get();
            assertEquals("SetMode%CreateAssociationMode", button.getCommand());

            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
            assertEquals("CreateAssociationMode", AppContext.instance.getMode());
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 380, 80));
            assertNull(AppContext.instance.getMode());
            AssociationPresentation line = (AssociationPresentation) presentations.get(presentations.size() - 1);
            assertSame(order, line.getTarget());
            assertTrue(((Association) line.getModelElement()).getEndTypes().contains(order.getModelElement()));
            AssociationEdgeView lineView = (AssociationEdgeView) view.getPartLookup().getChildren().stream()
                    .filter(figure -> figure.getModel() != null
                            && ((PresentationModel) figure.getModel()).getPresentation() == line).findFirst().get();

            // its multiplicity button starts editing the end's label in place
            Point2 end = line.getPoints().get(0);
            new Robot().mouseMove(screen.x + (int) end.x + 4, screen.y + (int) end.y);
            Thread.sleep(200);
            onEdt(() -> mouse(view, MouseEvent.MOUSE_MOVED, end.x + 4, end.y));
            ActivityNodeBadge multiplicity = lineView.getTools().stream().filter(tool -> tool.isVisible()
                    && tool.getCommand().contains("Multiplicity")).findFirst().get();
            // (the end's role button covers its upper part)
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, multiplicity.getX() + 2,
                    multiplicity.getY() + multiplicity.getHeight() - 2));
            assertTrue(Arrays.asList(lineView.multiA, lineView.multiB).stream()
                    .anyMatch(label -> editorOf((AssistTextBase) label).getParent() == view));

            int count = presentations.size();
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, button.getX() + 4, button.getY() + 4));
            onEdt(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE,
                    KeyEvent.CHAR_UNDEFINED)));
            assertNull(AppContext.instance.getMode());
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, 380, 80));
            assertEquals(count, presentations.size());
        } finally {
            onEdt(() -> window[0].dispose());
        }
    }

    private static BaseNodeView viewOf(DiagramView view, Presentation presentation) {
        return (BaseNodeView) view.getPartLookup().getChildren().stream().filter(figure -> figure.getModel() != null
                && ((PresentationModel) figure.getModel()).getPresentation() == presentation).findFirst().get();
    }

    @Test
    void theAddAttributeButtonAddsAnAttributeToItsClassAndEditsItsLabelAndARoleButtonEditsItsEndsRole()
            throws Exception {
        JFrame[] window = new JFrame[1];
        onEdt(() -> window[0] = Main.open(Collections.singletonList(Main.readProject(Paths.get("examples/shop.xml")))));
        DiagramView view = AppContext.instance.getDiagramView();
        try {
            List<Presentation> presentations = view.getDiagram().getPresentations();
            BaseNodeView customer = viewOf(view, presentations.get(0));
            ActivityNodeBadge add = customer.getTools().stream()
                    .filter(tool -> tool.getCommand().equals("CreateAttribute")).findFirst().get();
            List<Property> attributes = ((org.eclipse.uml2.uml.Class) presentations.get(0).getModelElement())
                    .getOwnedAttributes();
            int count = attributes.size();
            onEdt(() -> mouse(view, MouseEvent.MOUSE_PRESSED, add.getX() + 8, add.getY() + 8));
            assertEquals("attribute" + count, attributes.get(count).getName());
            assertTrue(customer.getChildren().stream().anyMatch(label -> label instanceof AssistTextBase
                    && ((PresentationModel) label.getModel()).getModelElement() == attributes.get(count)
                    && editorOf((AssistTextBase) label).getParent() == view));

            AssociationEdgeView line = (AssociationEdgeView) viewOf(view, CreateMode.create("CreateAssociationMode",
                    presentations.get(0), presentations.get(1), null));
            onEdt(() -> new CommandAction("SetAssociationRoleA").actionPerformed(new ActionEvent(line, 0, "")));
            assertSame(view, editorOf((AssistTextBase) line.roleA).getParent());
            Property end = (Property) ((PresentationModel) line.roleA.getModel()).getModelElement();
            EditableNodeBase.commit((PresentationModel) line.roleA.getModel(), "buyer");
            assertEquals("buyer", end.getName());
            assertSame(presentations.get(0).getModelElement(), end.getType());
        } finally {
            onEdt(() -> window[0].dispose());
        }
    }

    @Test
    void aMultiplicityLabelsCommitSetsTheEndsBoundsAndOtherTextLeavesThem() {
        Property end = UMLFactory.eINSTANCE.createProperty();
        PresentationModel model = new PresentationModel(end, null, "Multiplicity");
        EditableNodeBase.commit(model, "0..*");
        assertEquals(Arrays.asList(0, -1), Arrays.asList(end.getLower(), end.getUpper()));
        EditableNodeBase.commit(model, "2");
        assertEquals(Arrays.asList(2, 2), Arrays.asList(end.getLower(), end.getUpper()));
        EditableNodeBase.commit(model, "many");
        assertEquals(Arrays.asList(2, 2), Arrays.asList(end.getLower(), end.getUpper()));
        assertNull(end.getName());
    }

    @Test
    void aNewAssociationsEndsOfferTheirMultiplicityButtonsUntilACommitWritesTheBounds() throws Exception {
        List<Presentation> nodes = Main.readProject(Paths.get("examples/shop.xml")).getDiagrams().get(0)
                .getPresentations();
        AssociationEdgeView view = new AssociationEdgeView((AssociationPresentation) CreateMode.create(
                "CreateAssociationMode", nodes.get(0), nodes.get(1), new Point2(380, 80)));
        assertEquals(2, view.getTools().stream().filter(tool -> tool.getCommand().contains("Multiplicity")).count());
        EditableNodeBase.commit((PresentationModel) view.multiA.getModel(), "0..*");
        view.update();
        assertEquals("0..*", view.multiA.getText());
        assertEquals(1, view.getTools().stream().filter(tool -> tool.getCommand().contains("Multiplicity")).count());
    }

    @Test
    void theDropDownListsTheModesItsKeyNamesDirectlyOrInGroupsOfItems() {
        IconHandle icon = new IconHandle((ImageIcon) IconProvider.getAssociationIcon());
        List<String[]> flows = new ToolButton(icon, "", 1, "diagramview.button.activity_action.drop_down_relation")
                .getModes();
        assertEquals("CreateObjectFlowMode", flows.get(1)[1]);
        List<String[]> relations = new ToolButton(icon, "", 1, "diagramview.button.package.drop_down_relation")
                .getModes();
        assertEquals(Arrays.asList("Dependency", "Containment", "Note Anchor"),
                Arrays.asList(relations.get(0)[0], relations.get(1)[0], relations.get(2)[0]));
        assertEquals("CreateNoteAnchorMode", relations.get(2)[1]);
    }
}
