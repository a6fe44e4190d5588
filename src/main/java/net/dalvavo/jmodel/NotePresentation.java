package net.dalvavo.jmodel;

/**
 * A note: a box with a folded corner and its text.
 */
public class NotePresentation extends LabelPresentation {

    /**
     * The room above the text: the stereotypes.
     */
    public double getTopMargin() {
        // No padding is added: the text starts right under the stereotypes.
        return getStereotypeHeight();
    }
}
