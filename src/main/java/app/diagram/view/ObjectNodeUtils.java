package app.diagram.view;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.InterfaceRealization;

/**
 * Tells how UML classifiers and their relations are drawn in icon form (notations 1 and 3).
 */
public class ObjectNodeUtils {

    /**
     * True for an element that has an icon form: an interface (a circle) or an actor (a stick
     * man).
     */
    public static boolean hasIconForm(Element element) {
        // Null and every other element give false.
        return element instanceof Interface || element instanceof Actor;
    }

    /**
     * True when the box of the element is stacked above its icon: for an interface, whose circle
     * is drawn behind the box.
     */
    public static boolean isBaseOnTop(Element element) {
        // An actor has an icon form but is not stacked, so this is false for it.
        return element instanceof Interface;
    }

    /**
     * True for a relation that ends in a hollow triangle rather than an open arrow: an interface
     * realization.
     */
    public static boolean needsWideOffset(Element relation) {
        // Every other relation, and null, gets the narrow offset.
        return relation instanceof InterfaceRealization;
    }
}
