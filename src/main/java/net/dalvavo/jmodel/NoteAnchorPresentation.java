package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Element;

/**
 * The dashed line from a note to what it annotates.
 */
public class NoteAnchorPresentation extends PathPresentation {
    /**
     * The element of the presentation that the note is anchored to, or null.
     */
    public Element getAnchoredElement() {
        // Null both when there is no target and when the target shows no element.
        return getTarget() == null ? null : getTarget().getModelElement();
    }
}
