package app.diagram.view;

import java.awt.Color;

/**
 * A fill of one colour, as a figure is filled with it.
 */
public class ColorFill {

    /**
     * Held as given; null is not refused here.
     */
    private final Color color;

    public ColorFill(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
