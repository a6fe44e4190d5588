package net.dalvavo.jmodel;

/**
 * An activity parameter node on the edge of an activity.
 */
public class ActivityParameterNodePresentation extends ObjectNodePresentation {
    private LabelPresentation typeLabel;
    private RectPresentation symbolPresentation;

    /**
     * The label of the type of the parameter, or null.
     */
    public LabelPresentation getTypeLabelPresentation() {
        return typeLabel;
    }

    public void setTypeLabel(LabelPresentation typeLabel) {
        LabelPresentation old = this.typeLabel;
        this.typeLabel = typeLabel;
        // Unlike the weight label of an edge, the type label is not attached to this node.
        fireChange("typeLabel", old, typeLabel);
    }

    /**
     * The symbol drawn for the kind of the parameter, or null.
     */
    public RectPresentation getSymbolPresentation() {
        return symbolPresentation;
    }

    public void setSymbolPresentation(RectPresentation symbolPresentation) {
        RectPresentation old = this.symbolPresentation;
        this.symbolPresentation = symbolPresentation;
        // Listeners get the old and the new symbol under the name "symbolPresentation".
        fireChange("symbolPresentation", old, symbolPresentation);
    }
}
