package net.dalvavo.jmodel;

/**
 * A pin on the edge of an action.
 */
public class PinPresentation extends ObjectNodePresentation {
    private LabelPresentation headerLabel;
    private LabelPresentation extraLabel;

    /**
     * The label above the pin (its name and type), or null.
     */
    public LabelPresentation getHeaderLabel() {
        return headerLabel;
    }

    public void setHeaderLabel(LabelPresentation headerLabel) {
        LabelPresentation old = this.headerLabel;
        this.headerLabel = headerLabel;
        fireChange("headerLabel", old, headerLabel);
    }

    /**
     * The label of the further properties of the pin, or null.
     */
    public LabelPresentation getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(LabelPresentation extraLabel) {
        LabelPresentation old = this.extraLabel;
        this.extraLabel = extraLabel;
        fireChange("extraLabel", old, extraLabel);
    }

    /**
     * The action or node that the pin sits on.
     */
    @Override
    public RectPresentation getParent() {
        // A null parent returns null; a parent set through Presentation.setParent that is not a
        // RectPresentation makes this cast throw ClassCastException.
        return (RectPresentation) super.getParent();
    }
}
