package net.dalvavo.golf.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * How a line or text is drawn: its colour and its stroke. Immutable.
 */
public final class Pen {

    private final Color color;
    private final BasicStroke stroke;

    public Pen(Color color, float width) {
        // With only a width, the stroke takes the BasicStroke defaults: square caps, mitred joins
        // and a solid line.
        this(color, new BasicStroke(width));
    }

    public Pen(Color color, BasicStroke stroke) {
        this.color = color;
        this.stroke = stroke;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Typed as Stroke, though the constructors only ever store a BasicStroke.
     */
    public Stroke getStroke() {
        return stroke;
    }

}
