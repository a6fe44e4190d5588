package net.dalvavo.jmodel;

/**
 * A lifeline: its head box, with the line going down from the head's middle.
 */
public class LifelinePresentation extends RectPresentation {

    public double getLineX() {
        return getLeftX() + getWidth() / 2;
    }
}
