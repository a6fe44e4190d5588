package net.dalvavo.jmodel;

/**
 * The end of a sequence message that lies on no lifeline.
 */
public class SequenceMessageEndPresentation extends LabelPresentation {

    public double getEndX() {
        // This is the horizontal centre of the label. For example, a left of 100 and a width of 20
        // give 110.
        return getLeftX() + getWidth() / 2;
    }

    private boolean simpleEnd;

    /**
     * A simple end is drawn as a small dot instead of a circle.
     */
    public boolean isSimpleEnd() {
        return simpleEnd;
    }

    public void setSimpleEnd(boolean simpleEnd) {
        boolean old = this.simpleEnd;
        this.simpleEnd = simpleEnd;
        fireChange("simpleEnd", old, simpleEnd);
    }
}
