package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InterfaceRealization;

/**
 * Checks on model elements that decide how they are drawn.
 */
public final class ModelChecks {

    private ModelChecks() {
    }

    /**
     * Whether the relation ends in the hollow triangle of a realization instead of the open arrow
     * of a dependency: an interface realization; never a usage, which is a dependency.
     */
    public static boolean needsLargeOffset(Element element) {
        return element instanceof InterfaceRealization;
    }
}
