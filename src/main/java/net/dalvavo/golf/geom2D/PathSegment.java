package net.dalvavo.golf.geom2D;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * One piece of a drawn path, such as a straight run of a line or the arc by which it jumps over
 * another line.
 */
@SuppressWarnings("serial")
public class PathSegment extends Path2D.Double {

    public PathSegment() {
    }

    public PathSegment(Shape shape) {
        // Copies the shape's outline, so later changes to the shape do not reach this segment.
        super(shape);
    }
}
