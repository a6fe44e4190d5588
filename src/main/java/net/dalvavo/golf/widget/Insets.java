package net.dalvavo.golf.widget;

/**
 * The space kept free inside a figure's edges, in world units: a {@link java.awt.Insets}.
 */
@SuppressWarnings("serial")
public class Insets extends java.awt.Insets {

    /**
     * The arguments are in java.awt.Insets order: top, left, bottom, right.
     */
    public Insets(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }
}
