package net.dalvavo.golf.widget;

import java.awt.Color;
import java.awt.Font;

/**
 * The style of a figure: the font and colour of its text, the colour of its lines and of its
 * fill. An immutable holder; a null part leaves the figure's own setting in place.
 */
public final class WidgetStyle {

    private final Font font;
    private final WidgetColor textColor;
    private final WidgetColor lineColor;
    private final WidgetColor fillColor;

    /**
     * Any part may be null, and none of them is checked.
     */
    public WidgetStyle(Font font, WidgetColor textColor, WidgetColor lineColor, WidgetColor fillColor) {
        this.font = font;
        this.textColor = textColor;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
    }

    public Font getFont() {
        return font;
    }

    public WidgetColor getTextColor() {
        return textColor;
    }

    public WidgetColor getLineColor() {
        return lineColor;
    }

    public WidgetColor getFillColor() {
        return fillColor;
    }

    /**
     * The line colour, null when the style has none.
     */
    public Color getColor() {
        // Only the line colour, as a plain Color; the text and fill colours have their own
        // getters.
        return lineColor == null ? null : lineColor.getColor();
    }
}
