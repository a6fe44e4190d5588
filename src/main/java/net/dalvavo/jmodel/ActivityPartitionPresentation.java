package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.ActivityPartition;

/**
 * An activity partition (swimlane) with its name header.
 */
public class ActivityPartitionPresentation extends LabelPresentation {
    private boolean horizontal;
    private boolean hidden;
    private boolean wordWrap;
    /**
     * 0 until set.
     */
    private double headerSize;

    /**
     * A horizontal partition runs from left to right, its header on its left.
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        boolean old = this.horizontal;
        this.horizontal = horizontal;
        fireChange("horizontal", old, horizontal);
    }

    /**
     * Whether the header of the partition is hidden.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        boolean old = this.hidden;
        this.hidden = hidden;
        fireChange("hidden", old, hidden);
    }

    /**
     * Whether the name wraps within the header.
     */
    public boolean isWordWrap() {
        return wordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        boolean old = this.wordWrap;
        this.wordWrap = wordWrap;
        fireChange("wordWrap", old, wordWrap);
    }

    /**
     * The size set for the header across the partition.
     */
    public double getHeaderSize() {
        return headerSize;
    }

    public void setHeaderSize(double headerSize) {
        double old = this.headerSize;
        this.headerSize = headerSize;
        fireChange("headerSize", old, headerSize);
    }

    /**
     * The extent along the partition: its width when horizontal, its height otherwise.
     */
    public double getLength() {
        // A horizontal partition 400 wide and 100 high has a length of 400 and a breadth of 100.
        return horizontal ? getWidth() : getHeight();
    }

    /**
     * The extent across the partition: its height when horizontal, its width otherwise.
     */
    public double getBreadth() {
        return horizontal ? getHeight() : getWidth();
    }

    /**
     * The room the header's texts need across the partition: the name and the stereotypes with
     * 10 of padding on each side.
     */
    public double getLabelAreaSize() {
        // A name 14 high with stereotypes 12 high needs 14 + 12 + 20 = 46.
        return getLabelHeight() + getStereotypeHeight() + 20;
    }

    /**
     * The partition shown, or null.
     */
    public ActivityPartition getPartition() {
        // Null when there is no model element or it is not a partition.
        return getModelElement() instanceof ActivityPartition ? (ActivityPartition) getModelElement() : null;
    }
}
