package net.dalvavo.jmodel;

/**
 * An extend between use cases: its name label shows its keyword, its related presentation its
 * condition.
 */
public class ExtendPresentation extends PathPresentation {
    private Presentation relatedPresentation;

    /**
     * The presentation drawn with the extend: the note of its condition and extension points, or null.
     */
    public Presentation getRelatedPresentation() {
        return relatedPresentation;
    }

    public void setRelatedPresentation(Presentation relatedPresentation) {
        // The old value is read before the field is replaced, so the change event can carry both.
        Presentation old = this.relatedPresentation;
        this.relatedPresentation = relatedPresentation;
        fireChange("relatedPresentation", old, relatedPresentation);
    }
}
