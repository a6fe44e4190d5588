/*
 * Checks which badge BadgeFactory gives an activity node presentation, and where the one shared
 * tool button ends up. The first test maps node kinds to control-flow or object-flow commands, or
 * to no badge. The next two show that the shared button belongs to the node figure that laid
 * itself out last, and stays with the pointed node after a call behaviour action's label changes.
 * The last covers flowchart diagrams and a null presentation.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.UMLDiagram;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

class BadgeFactoryTest {

    private static final UMLFactory UML = UMLFactory.eINSTANCE;

    /**
     * A bare presentation with only its model element set. A null element is allowed here and gets
     * no badge.
     */
    private static ActivityNodePresentation node(Element element) {
        ActivityNodePresentation presentation = JmodelFactory.INSTANCE.createActivityNodePresentation();
        presentation.setModelElement(element);
        return presentation;
    }

    @Test
    void givesTheSharedCreateFlowButtonThatTheRulesAllow() {
        // An opaque action and a fork node receive the same ToolButton instance, which the
        // assertSame below checks.
        ActivityNodeBadge both = BadgeFactory.forPresentation(node(UML.createOpaqueAction()));
        assertTrue(both instanceof ToolButton);
        assertEquals("SetMode%CreateControlFlowMode", both.getCommand());
        assertSame(both, BadgeFactory.forPresentation(node(UML.createForkNode())));

        // An initial node gets a badge of its own kind, not the shared button, that still creates
        // control flows.
        ActivityNodeBadge control = BadgeFactory.forPresentation(node(UML.createInitialNode()));
        assertFalse(control instanceof ToolButton);
        assertEquals("SetMode%CreateControlFlowMode", control.getCommand());

        ActivityNodeBadge object = BadgeFactory.forPresentation(node(UML.createCentralBufferNode()));
        assertEquals("SetMode%CreateObjectFlowMode", object.getCommand());
        ObjectNode controlPin = UML.createInputPin();
        // Marked as control type, the input pin gets the shared button instead of the object-flow
        // badge that the central buffer gets.
        controlPin.setIsControlType(true);
        assertSame(both, BadgeFactory.forPresentation(node(controlPin)));

        // An activity final node, and a presentation with no model element, get no badge at all.
        assertNull(BadgeFactory.forPresentation(node(UML.createActivityFinalNode())));
        assertNull(BadgeFactory.forPresentation(node(null)));
    }

    @Test
    void theSharedButtonStandsBesideAndBelongsToTheNodeThatLaidItOutLast() {
        ActivityNodeFigure[] joins = new ActivityNodeFigure[2];
        for (int i = 0; i < 2; i++) {
            ActivityNodePresentation join = node(UML.createJoinNode());
            join.setLocation(new Point2(20 + 200 * i, 20));
            // Each join is 6 wide and 80 high, at x 20 and x 220.
            join.setSize(6, 80);
            joins[i] = new ActivityNodeFigure(join);
        }
        // Only the first join lays itself out, so it takes the shared button; a fresh join
        // presentation passed to forPresentation leaves the button where it is.
        joins[0].update();
        ActivityNodeBadge button = BadgeFactory.forPresentation(node(UML.createJoinNode()));
        assertSame(joins[0], button.getParent());
        // Trace: 26 = 20 + 6, the join's right edge; 52 = 20 + 80 / 2 - 8, eight above its
        // vertical middle.
        assertEquals(new Point2(26, 52), button.getLocation());
    }

    @Test
    void aCallBehaviorActionsRefreshLeavesTheSharedButtonWithTheNodeUnderThePointer() {
        CallBehaviorActionPresentation pay = JmodelFactory.INSTANCE.createCallBehaviorActionPresentation();
        pay.setModelElement(UML.createCallBehaviorAction());
        pay.setLocation(new Point2(200, 20));
        pay.setSize(100, 40);
        // The view is built only for its effect on pay; the instance is not kept.
        new CallBehaviorActionView(pay);
        ActivityNodePresentation join = node(UML.createJoinNode());
        join.setLocation(new Point2(20, 20));
        join.setSize(6, 80);
        ActivityNodeFigure pointed = new ActivityNodeFigure(join);
        pointed.setPointed(true);
        // The pointed join lays out before pay's label changes; the refresh that follows leaves
        // the button with it.
        pointed.layOut();
        pay.setLabel("Pay");
        ActivityNodeBadge button = BadgeFactory.forPresentation(pay);
        assertSame(pointed, button.getParent());
        assertEquals(new Point2(26, 52), button.getLocation());
        assertTrue(button.isVisible());
    }

    @Test
    void flowchartNodesGetTheFlowTransitionButton() {
        UMLDiagram flowchart = new UMLDiagram();
        flowchart.setFlowchart(true);
        ActivityNodePresentation presentation = node(UML.createActivityFinalNode());
        flowchart.addPresentation(presentation);

        String command = BadgeFactory.forPresentation(presentation).getCommand();
        assertTrue(command.startsWith("SetMode%") && command.endsWith(".CreateFlowTransitionSolidArrowMode"), command);
        // A null presentation is rejected with an exception instead of getting a null badge.
        assertThrows(IllegalArgumentException.class, () -> BadgeFactory.forPresentation(null));
    }
}
