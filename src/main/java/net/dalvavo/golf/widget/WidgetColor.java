package net.dalvavo.golf.widget;

import java.awt.Color;

/**
 * A colour that a figure paints lines, fills or text with: a {@link java.awt.Color}, so that it
 * goes wherever one does.
 */
@SuppressWarnings("serial")
public class WidgetColor extends Color {

    public WidgetColor(Color color) {
        // Copies all four components, so the alpha of the given colour is kept.
        super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public WidgetColor(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }

    /**
     * This colour as a plain {@link java.awt.Color}.
     */
    public Color getColor() {
        // A new plain Color on each call, not this object.
        return new Color(getRed(), getGreen(), getBlue(), getAlpha());
    }
}
