/*
 * Tests in-place editing of diagram labels against a fresh AssistFixture. Most tests create or
 * look up a UML element in the fixture's project and open an editable text field on it with
 * edit(). They then type a new text and press Enter with commit(), and check how the model element
 * changed, including which malformed texts are ignored. The remaining tests cover how the text
 * area and the one-line field treat Enter and Shift+Enter, labels that cannot be edited, zoom
 * scaling of the editor, and installing and removing an editor figure. Every change to the UI runs
 * through onEdt, and the assertions run after it.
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

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.text.JTextComponent;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Duration;
import org.eclipse.uml2.uml.DurationConstraint;
import org.eclipse.uml2.uml.DurationInterval;
import org.eclipse.uml2.uml.Interval;
import org.eclipse.uml2.uml.IntervalConstraint;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InPlaceEditingTest {

    /**
     * Replaced before every test by open(), so a model change made in one test never reaches the
     * next.
     */
    private AssistFixture shop;

    @BeforeEach
    void open() throws Exception {
        shop = new AssistFixture(false);
    }

    @AfterEach
    void close() throws Exception {
        // JUnit runs this after every test, including one whose assertion failed, so each fixture
        // is closed.
        shop.close();
    }

    /**
     * Edits a label of the element, showing the text, at the first presentation's place.
     */
    private JTextComponent edit(EObject element, String text) throws Exception {
        // A one-element array lets the lambda passed to onEdt hand the new label back, because a
        // captured local must be effectively final.
        TextFieldElement[] label = new TextFieldElement[1];
        onEdt(() -> {
            // The element is paired with the first presentation of the first diagram, so every
            // label this helper builds sits in that diagram, whatever element is passed.
            label[0] = new TextFieldElement(new PresentationModel(element,
                    shop.project.getDiagrams().get(0).getPresentations().get(0)));
            label[0].setBounds(40, 40, 120, 20);
            label[0].applyText(text);
            label[0].setEditable(true);
            shop.view.getWidgetGroup().addFigure(label[0]);
            // Assist is switched on only after the label has joined the view's widget group, so
            // the editor has a view to attach to.
            label[0].setAssistActive(true);
        });
        return editorOf(label[0]);
    }

    private void commit(JTextComponent field, String text) throws Exception {
        // Typing and Enter are two separate onEdt calls in this order, so the typed text is in the
        // field before Enter commits it.
        onEdt(() -> type(field, text));
        onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));
    }

    @Test
    void anEdgeTakesTheNameAndTheBracketedGuardApart() throws Exception {
        Activity activity = (Activity) shop.project.getModel().createPackagedElement("Handle", UMLPackage.Literals.ACTIVITY);
        ActivityEdge flow = activity.createEdge(null, UMLPackage.Literals.CONTROL_FLOW);
        ((LiteralString) flow.createGuard(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("else");
        // The committed text "retry [late]" is split at the bracket: "retry" becomes the edge's
        // name and "late", the text inside the brackets, replaces the old guard "else".
        commit(edit(flow, "[else]"), "retry [late]");
        assertEquals("retry", flow.getName());
        assertEquals("late", flow.getGuard().stringValue());
    }

    @Test
    void aLifelineGivesTheNameAndTheTypeToTheElementItRepresents() throws Exception {
        Lifeline srv = (Lifeline) shop.element("Shop::Talk::srv");
        // The name and type before the colon and after it go to the property the lifeline
        // represents. The lifeline keeps its own name "srv", as the last assertion checks.
        commit(edit(srv, "server : Server"), "host : Customer");
        assertEquals("host", srv.getRepresents().getName());
        assertSame(shop.element("Shop::Customer"), srv.getRepresents().getType());
        assertEquals("srv", srv.getName());
    }

    @Test
    void anOperationTakesItsParametersAndReturnTypeAsWritten() throws Exception {
        Operation count = ((Class) shop.element("Shop::Customer")).createOwnedOperation("count", null, null);
        count.createOwnedParameter("c", (Type) shop.element("Shop::Cart"));
        // The parameter list is rebuilt from the text: the existing parameter c is retyped from
        // Cart to Customer and a second one, n : Order, is added. With no ": Type" after the
        // parentheses the operation gets no return result.
        commit(edit(count, "count(c : Cart)"), "count(c : Customer, n : Order)");
        assertEquals(2, count.getOwnedParameters().size());
        assertSame(shop.element("Shop::Customer"), count.getOwnedParameters().get(0).getType());
        assertEquals("n", count.getOwnedParameters().get(1).getName());
        assertSame(shop.element("Shop::Order"), count.getOwnedParameters().get(1).getType());
        assertNull(count.getReturnResult());
    }

    @Test
    void aConstraintTakesTheTextBetweenItsBracesAsItsSpecification() throws Exception {
        Constraint quick = shop.project.getModel().createOwnedRule("quick");
        ((LiteralString) quick.createSpecification(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("within 1h");
        // Text without braces is taken whole as the specification, while the second commit shows
        // that braces are stripped, leaving "within 3h". The constraint's name is never touched.
        commit(edit(quick, "within 1h"), "within 2 hours of the call");
        assertEquals("within 2 hours of the call", quick.getSpecification().stringValue());
        commit(edit(quick, "within 1h"), "{within 3h}");
        assertEquals("within 3h", quick.getSpecification().stringValue());
        assertEquals("quick", quick.getName());
    }

    private Duration duration(String text) {
        // Builds a Duration whose expression is a string literal holding the given text, for use
        // as an interval bound.
        Duration duration = (Duration) shop.project.getModel().createPackagedElement(null, UMLPackage.Literals.DURATION);
        ((LiteralString) duration.createExpr(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue(text);
        return duration;
    }

    @Test
    void anIntervalConstraintTakesTheMinAndMaxThatItsTextJoinsAndNoOtherText() throws Exception {
        DurationConstraint quick = (DurationConstraint) shop.project.getModel().createOwnedRule("quick",
                UMLPackage.Literals.DURATION_CONSTRAINT);
        DurationInterval interval = (DurationInterval) quick.createSpecification(null, null,
                UMLPackage.Literals.DURATION_INTERVAL);
        interval.setMin(duration("1h"));
        interval.setMax(duration("2h"));
        // "30m..1h" splits at ".." into a new min and max, and the constraint text reads back
        // exactly as typed.
        commit(edit(quick, "{1h..2h}"), "30m..1h");
        assertEquals("30m..1h", ConstraintUtil.getConstraintText(quick));
        // Each of these is refused: "soon" and "{1h}" have no "..", "..2h" has an empty min and
        // "1h..2h..3h" has three parts. So the text stays "30m..1h" afterwards.
        for (String text : new String[] {"soon", "{1h}", "..2h", "1h..2h..3h"}) {
            commit(edit(quick, "{30m..1h}"), text);
        }
        assertEquals("30m..1h", ConstraintUtil.getConstraintText(quick));
        assertEquals("quick", quick.getName());
    }

    @Test
    void anIntervalOfNumbersTakesTheNumbersOfItsTextAndNoTextThatEitherBoundCannotTake() throws Exception {
        IntervalConstraint count = (IntervalConstraint) shop.project.getModel().createOwnedRule("count",
                UMLPackage.Literals.INTERVAL_CONSTRAINT);
        Interval interval = (Interval) count.createSpecification(null, null, UMLPackage.Literals.INTERVAL);
        interval.setMin(UMLFactory.eINSTANCE.createLiteralInteger());
        interval.setMax(UMLFactory.eINSTANCE.createLiteralUnlimitedNatural());
        // Min is an integer literal and max an unlimited natural, so "2..*" fits both bounds.
        commit(edit(count, "{0..0}"), "2..*");
        assertEquals("2..*", ConstraintUtil.getConstraintText(count));
        // "2.5" is not an integer for the min, "-1" cannot be an unlimited natural max, and "x" is
        // no number, so none of these commits changes the interval.
        for (String text : new String[] {"2.5..6", "3..-1", "x..6"}) {
            commit(edit(count, "{2..*}"), text);
        }
        assertEquals("2..*", ConstraintUtil.getConstraintText(count));
        // Once the min is a real literal, a fractional min such as 0.5 is accepted.
        interval.setMin(UMLFactory.eINSTANCE.createLiteralReal());
        commit(edit(count, "{0.0..*}"), "0.5..6");
        assertEquals("0.5..6", ConstraintUtil.getConstraintText(count));
    }

    @Test
    void aTextWhoseParenthesisOrBracketDoesNotCloseChangesNothing() throws Exception {
        Operation count = ((Class) shop.element("Shop::Customer")).createOwnedOperation("count", null, null);
        // An unclosed parenthesis and a trailing extra "(" both leave the name "count" and the
        // missing type as they were.
        commit(edit(count, "count()"), "count(c : Cart");
        assertEquals("count", count.getName());
        commit(edit(count, "count()"), "total()(");
        assertEquals("count", count.getName());
        assertNull(count.getType());
        Activity activity = (Activity) shop.project.getModel().createPackagedElement("Handle", UMLPackage.Literals.ACTIVITY);
        ActivityEdge flow = activity.createEdge(null, UMLPackage.Literals.CONTROL_FLOW);
        ((LiteralString) flow.createGuard(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("else");
        // An unclosed bracket on an edge leaves both the null name and the guard "else" unchanged.
        commit(edit(flow, "[else]"), "later [else");
        assertNull(flow.getName());
        assertEquals("else", flow.getGuard().stringValue());
    }

    @Test
    void aBuiltInTypeNameGivesUMLsPrimitiveType() throws Exception {
        // Registers the UML resource factories and pathmaps in EMF's global registries, so the
        // primitive types library can be resolved for the type name below.
        UMLResourcesUtil.init(null);
        Property n = ((Class) shop.element("Shop::Customer")).createOwnedAttribute("n", null);
        // "String" is not looked up among the shop's own types. It resolves to the type of that
        // name in the resource loaded from UML's primitive types library URI.
        commit(edit(n, "n"), "n : String");
        assertEquals("String", n.getType().getName());
        assertEquals(UMLResource.UML_PRIMITIVE_TYPES_LIBRARY_URI, n.getType().eResource().getURI().toString());
    }

    @Test
    void aLabelThatCannotBeEditedStaysALabel() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        // With editing switched off, activating assist must not put the editor into the view. The
        // plain label stays among the label's children instead.
        onEdt(() -> name.setEditable(false));
        onEdt(() -> name.setAssistActive(true));
        assertNull(editorOf(name).getParent());
        assertTrue(name.getChildren().contains(name.label));
    }

    @Test
    void aTextAreaTakesANewLineWithShiftEnterAndCommitsWithEnter() throws Exception {
        TextAreaElement note = shop.label(TextAreaElement::new, 1);
        JTextComponent area = editorOf(note);
        onEdt(() -> note.applyText("ab"));
        onEdt(() -> note.setAssistActive(true));
        // The caret goes between "a" and "b", so Shift+Enter inserts the newline there, giving
        // "a\nb" with the caret moved from 1 to 2. The editor stays in the view because nothing
        // has been committed yet.
        onEdt(() -> area.setCaretPosition(1));
        onEdt(() -> key(area, KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
        assertEquals("a\nb", area.getText());
        assertEquals(2, area.getCaretPosition());
        assertSame(shop.view, area.getParent());

        // A plain Enter commits the area's text to the note and takes the editor out of the view.
        onEdt(() -> key(area, KeyEvent.VK_ENTER, 0));
        assertEquals("a\nb", note.getText());
        assertNull(area.getParent());
    }

    @Test
    void aOneLineFieldCommitsOnShiftEnterWithoutANewLine() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        onEdt(() -> name.setAssistActive(true));
        // In a one-line field Shift+Enter commits instead of inserting a newline, so the text
        // stays "Customer" and the editor is removed.
        onEdt(() -> key(editorOf(name), KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
        assertEquals("Customer", name.getText());
        assertNull(editorOf(name).getParent());
    }

    @Test
    void theEditorFollowsTheZoomOfTheView() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        JTextComponent field = editorOf(name);
        onEdt(() -> field.setFont(new Font(Font.DIALOG, Font.PLAIN, 12)));
        onEdt(() -> shop.view.getZoomModel().setZoom(1.5));
        onEdt(() -> name.setAssistActive(true));
        // The editor is laid out in view coordinates, that is with the zoom of 1.5 applied to the
        // label's bounds.
        assertEquals(new Rectangle(60, 60, 180, 30), field.getBounds());

        // 12 pt at zoom 1.5 gives 18 pt; a second focus does not scale it again.
        for (int i = 0; i < 2; i++) {
            onEdt(() -> {
                // The focus gain is sent straight to the AssistInputListener among the field's
                // listeners rather than through real keyboard focus.
                for (FocusListener l : field.getFocusListeners()) {
                    if (l instanceof AssistInputListener) {
                        l.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
                    }
                }
            });
        }
        assertEquals(18, field.getFont().getSize());
        // The field may grow to fit the larger font, but never below the zoomed 180 by 30.
        assertTrue(field.getWidth() >= 180 && field.getHeight() >= 30);

        // Once editing ends, focus no longer reaches the editor figure.
        onEdt(() -> name.setAssistActive(false));
        assertFalse(Arrays.asList(field.getFocusListeners()).stream().anyMatch(l -> l instanceof AssistInputListener));
    }

    @Test
    void anEditorFigureWithoutAssistIsShownAndTakenAway() throws Exception {
        // Builds the editor figure directly, with no assist running, to show that installing and
        // removing listeners alone attaches and detaches the editor component.
        AssistInputListener figure = new AssistInputListener(null, new Area(40, 40, 120, 20));
        EditorHandle editor = new TextFieldHost(new AssistTextField());
        onEdt(() -> {
            // The figure is marked attached before the listeners are installed.
            figure.setAttached(true);
            figure.installListeners(editor);
        });
        assertSame(shop.view, editor.getComponent().getParent());
        onEdt(() -> figure.uninstallListeners(editor));
        assertNull(editor.getComponent().getParent());
    }
}
