package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Usage;

/**
 * Checks on model elements that decide how they are drawn.
 */
public final class ModelChecks {

    private ModelChecks() {
    }

    /**
     * A usage of an interface ends at the socket of the required interface and so needs the
     * larger line offset.
     */
    public static boolean needsLargeOffset(Element element) {
        if (element instanceof Usage) {
            for (NamedElement supplier : ((Usage) element).getSuppliers()) {
                if (supplier instanceof Interface) {
                    return true;
                }
            }
        }
        return false;
    }
}
