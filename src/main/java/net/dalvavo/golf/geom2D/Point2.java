package net.dalvavo.golf.geom2D;

import java.awt.geom.Point2D;

/**
 * A point in world coordinates, with public x and y.
 */
@SuppressWarnings("serial")
public class Point2 extends Point2D.Double {

    public Point2() {
    }

    public Point2(double x, double y) {
        super(x, y);
    }

    public Point2(Point2 point) {
        super(point.x, point.y);
    }
}
