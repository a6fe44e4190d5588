package net.dalvavo.jmodel;

/**
 * The end of a sequence message that lies on no lifeline.
 */
public class SequenceMessageEndPresentation extends RectPresentation {

    public double getEndX() {
        return getLeftX() + getWidth() / 2;
    }
}
