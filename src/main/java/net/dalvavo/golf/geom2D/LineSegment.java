package net.dalvavo.golf.geom2D;

import java.awt.geom.Line2D;

/**
 * A straight segment between two points.
 */
@SuppressWarnings("serial")
public class LineSegment extends Line2D.Double {

    public LineSegment(Point2 start, Point2 end) {
        // Copies the coordinates, so moving the points later leaves the segment as it is.
        super(start, end);
    }
}
