package net.dalvavo.golf.geom2D;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle in world coordinates, with public x, y, width and height.
 */
@SuppressWarnings("serial")
public class Area extends Rectangle2D.Double {

    /**
     * An empty area at the origin, with all four values 0.
     */
    public Area() {
    }

    public Area(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
