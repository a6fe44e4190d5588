package net.dalvavo.jmodel;

/**
 * A lifeline: its head box, with the line going down from the head's middle.
 */
public class LifelinePresentation extends ObjectPresentation {

    private double lifelineLength = 200;
    private boolean compact;
    private boolean headerShown = true;

    /**
     * The length of the dashed line below the head.
     */
    public double getLifelineLength() {
        return lifelineLength;
    }

    public void setLifelineLength(double lifelineLength) {
        double old = this.lifelineLength;
        this.lifelineLength = lifelineLength;
        // Fired after the field is set, with the old and new length, so a listener reading the
        // getter sees the new value.
        fireChange("lifelineLength", old, lifelineLength);
    }

    /**
     * A compact lifeline shows its name without the head box.
     */
    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        boolean old = this.compact;
        this.compact = compact;
        fireChange("compact", old, compact);
    }

    /**
     * Whether the head box is shown.
     */
    public boolean isHeaderShown() {
        return headerShown;
    }

    public void setHeaderShown(boolean headerShown) {
        boolean old = this.headerShown;
        this.headerShown = headerShown;
        fireChange("headerShown", old, headerShown);
    }
}
