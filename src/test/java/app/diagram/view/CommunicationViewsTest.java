/*
 * Checks that objects, links and messages on a communication diagram get views whose child
 * figures, texts, bounds, arrow heads and painted pixels follow their presentation and UML
 * element. Later changes to the presentation or the element are expected to update a view that
 * already exists. Each test builds presentations with the two helpers, which add them to one
 * diagram, then constructs a view and finds its children with childOf. Drawn output is checked
 * through Painting. The last test drives the name editor on the Swing event thread through
 * AssistFixture and closes the fixture in a finally block.
 */
package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.key;
import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.type;
import static app.diagram.view.SequenceNodeViewsTest.childOf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.text.JTextComponent;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.CommunicationMessagePresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LinePresentation;
import net.dalvavo.jmodel.ObjectPresentation;
import net.dalvavo.jmodel.UMLCommunicationDiagram;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.Test;

/**
 * The views of communication diagrams: objects, links and messages with their labels, made as
 * PartLookup makes them, laid out and painted; and the editing of a message's name.
 */
class CommunicationViewsTest {

    /**
     * One shared factory makes every presentation in these tests.
     */
    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;

    /**
     * JUnit 5 makes a new instance for each test method, so the model, the Server class, the Talk
     * interaction and the diagram start fresh in every test.
     */
    private final Model model = UMLFactory.eINSTANCE.createModel();
    private final org.eclipse.uml2.uml.Class server = model.createOwnedClass("Server", false);
    private final Interaction talk = (Interaction) model.createPackagedElement("Talk", UMLPackage.Literals.INTERACTION);
    private final UMLCommunicationDiagram diagram = FACTORY.createUMLCommunicationDiagram();

    /**
     * Creates a lifeline in talk that represents a new attribute of the given type, both named
     * name. It draws them as an object at (100, 50), 120 x 200, so the box spans x 100 to 220 and
     * y 50 to 250. Each call adds another lifeline and attribute.
     */
    private ObjectPresentation object(String name, org.eclipse.uml2.uml.Type type) {
        Lifeline lifeline = talk.createLifeline(name);
        lifeline.setRepresents(talk.createOwnedAttribute(name, type));
        ObjectPresentation object = FACTORY.createObjectPresentation();
        object.setModelElement(lifeline);
        object.setLocation(new Point2(100, 50));
        object.setSize(120, 200);
        diagram.addPresentation(object);
        return object;
    }

    /**
     * Draws the message as a horizontal line from (50, 100) to (250, 100), with its name label at
     * (120, 80), 60 x 16. The label's right edge is therefore at x 180, which the hyperlink icon
     * assertion relies on.
     */
    private CommunicationMessagePresentation message(Message element) {
        CommunicationMessagePresentation message = FACTORY.createCommunicationMessagePresentation();
        message.setModelElement(element);
        message.setPoints(Arrays.asList(new Point2(50, 100), new Point2(250, 100)));
        LabelPresentation name = FACTORY.createLabelPresentation();
        name.setModelElement(element);
        name.setLocation(new Point2(120, 80));
        name.setSize(60, 16);
        message.setNameLabel(name);
        diagram.addPresentation(message);
        return message;
    }

    @Test
    void anObjectIsABoxWithItsUnderlinedNameOrItsIconWithTheNameOnTheBottomEdge() {
        ObjectPresentation object = object("srv", server);
        ObjectLifelineShape view = new ObjectLifelineShape(object);
        BadgeFigure box = childOf(view, BadgeFigure.class);
        assertEquals(new Area(100, 50, 120, 200), box.getBounds());
        assertEquals(2f, box.getLineWidth());
        BindingLabelFigure name = childOf(view, BindingLabelFigure.class);
        assertEquals("srv : Server", name.getText());
        assertTrue(name.isUnderlined());
        // Box mode: 10 in from each side and 4 below the top.
        assertEquals(new Area(110, 54, 100, object.getNameHeight()), name.getBounds());
        Painting painting = Painting.of(view, 400, 300);
        // The left side at x 100, the last column inside the 120-wide box at x 219, and the top
        // edge at y 50 must all be inked.
        assertTrue(painting.inked(100, 150) && painting.inked(219, 150) && painting.inked(160, 50));
        // More than 20 inked pixels in the name's area show that its text was drawn.
        assertTrue(painting.inkIn(110, 54, 100, 16) > 20);

        // An active class draws a thicker border.
        server.setIsActive(true);
        object.setHeight(200.5);
        // The existing box figure is expected to pick up the new width from the active class
        // without being rebuilt.
        assertEquals(3f, box.getLineWidth());

        // An actor in notation 1 is its icon, centred at the top, with the name on the bottom edge.
        ObjectPresentation user = object("u", (Actor) model.createPackagedElement("User", UMLPackage.Literals.ACTOR));
        user.setNotation(LabelPresentation.NOTATION_ICON);
        ObjectLifelineShape icon = new ObjectLifelineShape(user);
        assertFalse(childOf(icon, BadgeFigure.class).isVisible());
        ActorIconView actor = childOf(icon, ActorIconView.class);
        assertTrue(actor.isVisible());
        BindingLabelFigure userName = childOf(icon, BindingLabelFigure.class);
        assertEquals("u : User", userName.getText());
        // In icon mode the name's bottom sits on the object's bottom edge at 50 + 200 = 250, so
        // its y is 250 minus the name height; x and width are the same as in box mode.
        assertEquals(new Area(110, 250 - user.getNameHeight(), 100, user.getNameHeight()), userName.getBounds());
        icon.setElementVisible(false);
        Painting iconPainting = Painting.of(icon, 400, 300);
        // Ink near the top centre is the icon. No ink anywhere in x 100 to 219, y 100 to 199,
        // where the box sides would run, shows that no box is drawn.
        assertTrue(iconPainting.inkIn(150, 50, 20, 25) > 20);
        assertEquals(0, iconPainting.inkIn(100, 100, 120, 100));

        // Back in box notation on the same view, the icon child is gone, the box takes the full
        // object bounds again, and the name returns to 50 + 4 = 54.
        user.setNotation(LabelPresentation.NOTATION_BOX);
        assertNull(childOf(icon, ActorIconView.class));
        assertEquals(new Area(100, 50, 120, 200), childOf(icon, BadgeFigure.class).getBounds());
        assertEquals(54, userName.getY());
        // Notation 2 without an image draws the box too: the name stays at its top, moved by its offset.
        user.setNotation(LabelPresentation.NOTATION_IMAGE);
        user.setLabelOffset(10);
        // The offset of 10 moves the name from 54 to 64.
        assertEquals(new Area(110, 64, 100, user.getNameHeight()), userName.getBounds());
    }

    @Test
    void aLinkIsALineFromItsStartToItsEndInItsLineType() {
        LinePresentation link = FACTORY.createLinePresentation();
        link.setPoints(Arrays.asList(new Point2(160, 100), new Point2(360, 100)));
        // The line type is read from the style map, so a dashed value here should leave gaps in
        // the painted line.
        link.getStyleMap().put(LineStyle.LINE_TYPE, LineStyle.DASH1);
        diagram.addPresentation(link);
        LinkFigure view = new LinkFigure(link);

        LineFigure line = childOf(view, LineFigure.class);
        assertArrayEquals(new Point2[] {new Point2(160, 100), new Point2(360, 100)}, line.getPoints());
        Painting painting = Painting.of(view, 400, 200);
        // Counts inked pixels on row 100 for x 161 to 359, which is 199 pixels. A count between 60
        // and 160 means the line is neither solid nor missing.
        int ink = 0;
        for (int x = 161; x < 360; x++) {
            ink += painting.inked(x, 100) ? 1 : 0;
        }
        assertTrue(ink > 60 && ink < 160, "dashed: " + ink);

        // Moving the presentation's points updates the same LineFigure. A 4 x 4 probe over y 148
        // to 152 crosses the line at 150, and one at y 120 misses it.
        link.setPoints(Arrays.asList(new Point2(160, 150), new Point2(360, 150)));
        assertEquals(150, line.getPoints()[1].y);
        assertTrue(view.hitTest(new Area(200, 148, 4, 4)));
        assertFalse(view.hitTest(new Area(200, 120, 4, 4)));
    }

    @Test
    void aMessageIsAnArrowWithItsNumberedNameAtItsLabelsPlace() {
        Message open = talk.createMessage("open");
        // The hyperlink annotation is what makes the view add the IconFigure checked below.
        open.createEAnnotation("hyperlink").getDetails().put("http://example.org", "");
        CommunicationMessagePresentation message = message(open);
        CommunicationMessageFigure view = new CommunicationMessageFigure(message);

        LineFigure arrow = childOf(view, LineFigure.class);
        assertArrayEquals(new Point2[] {new Point2(50, 100), new Point2(250, 100)}, arrow.getPoints());
        assertEquals(ArrowFigure.END_FILLED_ARROW, arrow.getEndDecoration(ArrowFigure.END));
        BindingLabelFigure name = childOf(view, BindingLabelFigure.class);
        assertEquals("1: open", name.getText());
        // The shown text carries the "1: " number, while the edit text is the bare name.
        assertEquals("open", name.getEditText());
        assertTrue(name.isVisible());
        assertEquals(new Area(120, 80, 60, 16), name.getBounds());
        // The hyperlink icon goes after the name: at its right edge, level with its top.
        assertEquals(new Area(180, 80, 16, 16), childOf(view, IconFigure.class).getBounds());

        Painting painting = Painting.of(view, 300, 200);
        // A 150 x 3 band around y 100 along the shaft needs more than 140 inked pixels, so the
        // shaft is close to continuous.
        assertTrue(painting.inkIn(60, 99, 150, 3) > 140);
        // A filled head: the inside of the triangle before the tip is drawn.
        assertTrue(painting.inkIn(242, 97, 4, 7) > 20);
        assertTrue(painting.inkIn(120, 80, 60, 16) > 20);

        open.setMessageSort(MessageSort.ASYNCH_CALL_LITERAL);
        message.setPoints(Arrays.asList(new Point2(50, 150), new Point2(250, 150)));
        // After the sort change and the point move, the same arrow figure shows an open head and
        // the new y.
        assertEquals(ArrowFigure.END_OPEN_ARROW, arrow.getEndDecoration(ArrowFigure.END));
        assertEquals(150, arrow.getPoints()[1].y);
        view.setHighlighted(true);
        // (150, 150) lies mid-shaft on the moved line.
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, Painting.of(view, 300, 200).at(150, 150));

        // A reply's head is drawn open; a message without a name shows no label.
        Message reply = talk.createMessage(null);
        reply.setMessageSort(MessageSort.REPLY_LITERAL);
        CommunicationMessageFigure replyView = new CommunicationMessageFigure(message(reply));
        // A null name leaves the BindingLabelFigure in place but hidden.
        assertEquals(ArrowFigure.HEAD_OPEN, childOf(replyView, LineFigure.class).getHeadStyle());
        assertFalse(childOf(replyView, BindingLabelFigure.class).isVisible());
    }

    @Test
    void aMessageNameThatTheProgramPlacesKeepsTheSizeOfItsNumberedText() {
        CommunicationMessagePresentation message = FACTORY.createCommunicationMessagePresentation();
        message.setModelElement(talk.createMessage("open"));
        message.setPoints(Arrays.asList(new Point2(50, 100), new Point2(250, 100)));
        // The label is placed by the presentation itself, before the message joins the diagram.
        // The figure's label bounds must then equal the stored label bounds.
        message.placeLabels();
        diagram.addPresentation(message);
        BindingLabelFigure name = childOf(new CommunicationMessageFigure(message), BindingLabelFigure.class);
        assertEquals("1: open", name.getText());
        assertEquals(name.getBounds(), message.getNameLabel().getBounds());
    }

    @Test
    void aStereotypedMessageShowsItsStereotypeAtItsLabelsPlace() {
        Message open = talk.createMessage("open");
        open.applyStereotype(ActivityNodeViewsTest.manual(model));
        CommunicationMessagePresentation message = message(open);
        LabelPresentation stereotype = FACTORY.createLabelPresentation();
        stereotype.setModelElement(open);
        // The stereotype label sits 16 above the name label at y 80.
        stereotype.setLocation(new Point2(120, 64));
        stereotype.setSize(60, 16);
        message.addLabel(stereotype);
        CommunicationMessageFigure view = new CommunicationMessageFigure(message);
        BindingLabelFigure label = view.stereotypeLabels.get(0);
        // The stereotype name is shown between guillemets.
        assertEquals("\u00abmanual\u00bb", label.getText());
        assertTrue(label.isVisible());
        assertEquals(new Area(120, 64, 60, 16), label.getBounds());
    }

    @Test
    void aMessageShowsEachOfItsStereotypesAtItsOwnLabelsPlace() {
        Message open = talk.createMessage("open");
        CommunicationMessagePresentation message = message(open);
        // Each pass applies one stereotype and adds one label, at y 44 for the first and 64 for
        // the second. The view should then pair the second stereotype with the second label.
        for (int i = 0; i < 2; i++) {
            open.applyStereotype(ActivityNodeViewsTest.manual(model));
            message.addLabel(FACTORY.createLabelPresentation());
            message.getLabelAt(i).setLocation(new Point2(120, 44 + 20 * i));
            message.getLabelAt(i).setSize(60, 16);
        }
        CommunicationMessageFigure view = new CommunicationMessageFigure(message);
        assertEquals(2, view.stereotypeLabels.size());
        assertTrue(view.stereotypeLabels.get(1).isVisible());
        assertEquals(new Area(120, 64, 60, 16), view.stereotypeLabels.get(1).getBounds());
    }

    @Test
    void choosingAnOperationForAMessagesNameMakesTheMessageTakeIt() throws Exception {
        // The fixture supplies a model with its own Shop::Talk::late message and a widget view on
        // screen. It must be closed, which the finally block does.
        AssistFixture shop = new AssistFixture(false);
        try {
            Message late = (Message) shop.element("Shop::Talk::late");
            CommunicationMessagePresentation message = message(late);
            // A one-element array lets the lambda run on the event thread hand the created view
            // back to the test thread.
            CommunicationMessageFigure[] view = new CommunicationMessageFigure[1];
            onEdt(() -> {
                view[0] = new CommunicationMessageFigure(message);
                shop.view.getWidgetGroup().addFigure(view[0]);
            });
            TextFieldElement name = childOf(view[0], TextFieldElement.class);
            assertEquals("4: late", name.getText());
            onEdt(() -> name.setEditable(true));
            onEdt(() -> name.setAssistActive(true));
            JTextComponent field = editorOf(name);
            // With assist active, typing "o" and pressing Enter picks an operation. The message
            // then takes Shop::Server::open as its signature and "open" as its name.
            onEdt(() -> type(field, "o"));
            onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));

            assertSame(shop.element("Shop::Server::open"), late.getSignature());
            assertEquals("open", late.getName());
            // Moving the points on the event thread refreshes the view, and the shown text keeps
            // the message's number with the new name.
            onEdt(() -> message.setPoints(Arrays.asList(new Point2(50, 120), new Point2(250, 120))));
            assertEquals("4: open", name.getText());
        } finally {
            shop.close();
        }
    }
}
