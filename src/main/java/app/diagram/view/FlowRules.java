package app.diagram.view;

import net.dalvavo.jmodel.ActivityNodePresentation;

import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.FinalNode;
import org.eclipse.uml2.uml.InitialNode;
import org.eclipse.uml2.uml.ObjectNode;

/**
 * Which activity edges may start at a node, as UML allows them: none from a final node, only
 * control flows from an initial node, control flows from an object node only when it is of
 * control type.
 */
public class FlowRules {

    public static boolean allowsControlFlow(ActivityNodePresentation source) {
        Element node = source.getModelElement();
        if (!isSourceNode(node)) {
            return false;
        }
        // Non-object activity nodes always allow control flows; an object node does only when
        // isControlType is true.
        return !(node instanceof ObjectNode) || ((ObjectNode) node).isControlType();
    }

    public static boolean allowsObjectFlow(ActivityNodePresentation source) {
        Element node = source.getModelElement();
        // An initial node starts only control flows, so object flows from it are refused.
        return isSourceNode(node) && !(node instanceof InitialNode);
    }

    private static boolean isSourceNode(Element node) {
        // An element that is not an activity node, including null, starts no edge.
        return node instanceof ActivityNode && !(node instanceof FinalNode);
    }
}
