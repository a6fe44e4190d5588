package net.dalvavo.golf.geom2D;

import java.awt.geom.Point2D;

/**
 * A displacement in world coordinates, with public x and y; its length is its distance from
 * (0, 0).
 */
@SuppressWarnings("serial")
public class Vector2D extends Point2D.Double {

    public Vector2D() {
    }

    /**
     * For (3, 4) the length, its distance from (0, 0), is 5.
     */
    public Vector2D(double x, double y) {
        super(x, y);
    }
}
