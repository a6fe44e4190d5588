package net.dalvavo.golf.widget;

import net.dalvavo.golf.geom2D.Point2;

/**
 * Where the pointer is, in world coordinates, and which buttons and keys are down (the modifiers
 * of java.awt.event.InputEvent).
 */
@SuppressWarnings("serial")
public class PointerState extends Point2 {

    private final int modifiers;

    public PointerState(double x, double y, int modifiers) {
        super(x, y);
        this.modifiers = modifiers;
    }

    public int getModifiers() {
        return modifiers;
    }
}
