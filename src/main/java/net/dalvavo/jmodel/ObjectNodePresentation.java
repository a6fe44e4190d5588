package net.dalvavo.jmodel;

/**
 * An object node with its name, type, state and value labels.
 */
public class ObjectNodePresentation extends ActivityNodePresentation {
    /**
     * The three labels start null and may be set back to null.
     */
    private LabelPresentation topLabel;
    private LabelPresentation bottomLabel;
    private LabelPresentation valueLabel;
    /**
     * 0 by default, so the labels start at the node's top.
     */
    private double topOffset;
    /**
     * Labels start shown and the name starts unwrapped.
     */
    private boolean showingLabels = true;
    private boolean wrapped;

    /**
     * The label above the node (its selection behavior), or null.
     */
    public LabelPresentation getTopLabel() {
        return topLabel;
    }

    public void setTopLabel(LabelPresentation topLabel) {
        LabelPresentation old = this.topLabel;
        this.topLabel = topLabel;
        // Every setter here fires after storing, with the old and new value, so a listener reading
        // the getter sees the new state.
        fireChange("topLabel", old, topLabel);
    }

    /**
     * The label below the node (its upper bound and ordering), or null.
     */
    public LabelPresentation getBottomLabel() {
        return bottomLabel;
    }

    public void setBottomLabel(LabelPresentation bottomLabel) {
        LabelPresentation old = this.bottomLabel;
        this.bottomLabel = bottomLabel;
        fireChange("bottomLabel", old, bottomLabel);
    }

    /**
     * The label of the value of the node, or null.
     */
    public LabelPresentation getValueLabel() {
        return valueLabel;
    }

    public void setValueLabel(LabelPresentation valueLabel) {
        LabelPresentation old = this.valueLabel;
        this.valueLabel = valueLabel;
        fireChange("valueLabel", old, valueLabel);
    }

    /**
     * How far the labels of the node are moved down from its top.
     */
    public double getTopOffset() {
        return topOffset;
    }

    /**
     * Any value is kept as given; nothing bounds it to the node's height.
     */
    public void setTopOffset(double topOffset) {
        double old = this.topOffset;
        this.topOffset = topOffset;
        fireChange("topOffset", old, topOffset);
    }

    /**
     * Whether the top, bottom and value labels are shown.
     */
    public boolean isShowingLabels() {
        return showingLabels;
    }

    public void setShowingLabels(boolean showingLabels) {
        boolean old = this.showingLabels;
        this.showingLabels = showingLabels;
        fireChange("showingLabels", old, showingLabels);
    }

    /**
     * Whether the name wraps within the width of the node.
     */
    public boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean wrapped) {
        boolean old = this.wrapped;
        this.wrapped = wrapped;
        fireChange("wrapped", old, wrapped);
    }
}
