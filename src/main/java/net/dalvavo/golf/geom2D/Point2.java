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
        // A copy; later changes to the given point do not reach this one.
        super(point.x, point.y);
    }

    /**
     * The angle in radians, from -π to π, of the direction from this point to the other one,
     * measured from the x axis towards the y axis.
     */
    public double angleTo(Point2 other) {
        // atan2 takes y first: a point to the right gives 0, one below it at a greater y gives
        // π/2.
        return Math.atan2(other.y - y, other.x - x);
    }

    /**
     * Moves this point by the vector.
     */
    public void add(Vector2D vector) {
        // Changes this point in place rather than making a new one.
        x += vector.x;
        y += vector.y;
    }
}
