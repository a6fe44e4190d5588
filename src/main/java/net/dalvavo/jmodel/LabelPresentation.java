package net.dalvavo.jmodel;

/**
 * A free label, attached to the presentation that it names.
 */
public class LabelPresentation extends RectPresentation {

    private Presentation attachedPresentation;

    public Presentation getAttachedPresentation() {
        return attachedPresentation;
    }

    public void setAttachedPresentation(Presentation attachedPresentation) {
        this.attachedPresentation = attachedPresentation;
    }
}
