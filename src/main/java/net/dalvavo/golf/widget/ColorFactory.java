package net.dalvavo.golf.widget;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the colours that figures paint with, keeping one instance per colour value.
 */
public class ColorFactory {

    private static final ColorFactory instance = new ColorFactory();

    /**
     * Entries are never removed, so every colour asked for stays cached.
     */
    private final Map<Color, WidgetColor> colors = new HashMap<Color, WidgetColor>();

    public static ColorFactory getInstance() {
        return instance;
    }

    /**
     * The widget colour of the given colour.
     */
    public synchronized WidgetColor get(Color color) {
        // Keyed by Color equality, so equal components share one instance; synchronized, so two
        // callers never make two for one value.
        WidgetColor widgetColor = colors.get(color);
        if (widgetColor == null) {
            widgetColor = new WidgetColor(color);
            colors.put(color, widgetColor);
        }
        return widgetColor;
    }

    /**
     * The widget colour of the given components, each 0 to 255; alpha 0 is fully transparent.
     */
    public WidgetColor createColor(int red, int green, int blue, int alpha) {
        // A component outside 0 to 255 makes the Color constructor throw an
        // IllegalArgumentException.
        return get(new Color(red, green, blue, alpha));
    }

    /**
     * The colour of lines and borders that have no colour of their own: black.
     */
    public WidgetColor getDefaultColor() {
        return get(Color.BLACK);
    }
}
