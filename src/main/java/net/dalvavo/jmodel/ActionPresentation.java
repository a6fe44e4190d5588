package net.dalvavo.jmodel;

/**
 * An action drawn as a rounded box with its name.
 */
public class ActionPresentation extends ActivityNodePresentation {
    /** The margin between the label and the sides of the action. */
    public static final double LABEL_MARGIN = 8;
    /** The inset of the label from the top and bottom of the action. */
    public static final double LABEL_INSET = 4;

    private boolean flipped;

    /**
     * A flipped action points the other way (a send signal action to the left).
     */
    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        // The old value is read before the assignment, so listeners get both the old and the new
        // one.
        boolean old = this.flipped;
        this.flipped = flipped;
        fireChange("flipped", old, flipped);
    }
}
