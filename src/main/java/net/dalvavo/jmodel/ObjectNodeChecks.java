package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.ObjectNode;

/**
 * Checks on object nodes.
 */
public final class ObjectNodeChecks {

    private ObjectNodeChecks() {
    }

    /**
     * An object node can be drawn as the icon of its type when it is typed by an actor or an
     * interface.
     */
    public static boolean isIconNode(ObjectNode node) {
        // A null node, an untyped node or any other type gives false.
        return node != null && (node.getType() instanceof Actor || node.getType() instanceof Interface);
    }
}
