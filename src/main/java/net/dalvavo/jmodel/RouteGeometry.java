package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;

/**
 * The geometry of relation routes: alignment of points, sides of bounds, and the rectilinear
 * route between two presentations.
 */
public final class RouteGeometry {

    /** Coordinates closer than this count as equal. */
    public static final double TOLERANCE = 0.5;

    /** The distance between the middle segments of parallel routes between the same ends. */
    public static final double ROUTE_SPACING = 10;

    private RouteGeometry() {
    }

    /**
     * Whether the two points lie on one horizontal line (the same y).
     */
    public static boolean isHorizontal(Point2 p, Point2 q) {
        // The test is strict: points exactly 0.5 apart are not aligned.
        return Math.abs(p.y - q.y) < TOLERANCE;
    }

    /**
     * Whether the two points lie on one vertical line (the same x).
     */
    public static boolean isVertical(Point2 p, Point2 q) {
        return Math.abs(p.x - q.x) < TOLERANCE;
    }

    /**
     * Whether the route turns at the middle point: the three points are not on one line.
     */
    public static boolean isBend(Point2 before, Point2 at, Point2 after) {
        // This is the cross product of the two segment vectors, which is 0 when they are on one
        // line or when a point repeats. The tolerance bounds an area, not a distance. For example,
        // (0,0), (10,0), (10,1) gives 10, a bend, while (0,0), (100,0), (200,0.004) gives 0.4, no
        // bend.
        double cross = (at.x - before.x) * (after.y - at.y) - (at.y - before.y) * (after.x - at.x);
        return Math.abs(cross) >= TOLERANCE;
    }

    /**
     * Whether the point lies on the left or the right side of the bounds.
     */
    public static boolean isOnVerticalSide(Area bounds, Point2 point) {
        // The span is widened by TOLERANCE, so corners count as lying on both kinds of side.
        return (Math.abs(point.x - bounds.getMinX()) < TOLERANCE || Math.abs(point.x - bounds.getMaxX()) < TOLERANCE)
                && point.y >= bounds.getMinY() - TOLERANCE && point.y <= bounds.getMaxY() + TOLERANCE;
    }

    /**
     * Whether the point lies on the top or the bottom side of the bounds.
     */
    public static boolean isOnHorizontalSide(Area bounds, Point2 point) {
        return (Math.abs(point.y - bounds.getMinY()) < TOLERANCE || Math.abs(point.y - bounds.getMaxY()) < TOLERANCE)
                && point.x >= bounds.getMinX() - TOLERANCE && point.x <= bounds.getMaxX() + TOLERANCE;
    }

    /**
     * The relations on the source's diagram that join the two presentations, either way.
     */
    public static List<BinaryRelationPresentation> relationsBetween(Presentation source, Presentation target) {
        List<BinaryRelationPresentation> relations = new ArrayList<BinaryRelationPresentation>();
        if (source != null && source.getDiagram() != null) {
            for (Presentation presentation : source.getDiagram().getPresentations()) {
                if (presentation instanceof BinaryRelationPresentation) {
                    BinaryRelationPresentation relation = (BinaryRelationPresentation) presentation;
                    // A relation from a presentation to itself matches once. The relation being
                    // routed is itself counted, hence the size minus one in route.
                    if ((relation.getSource() == source && relation.getTarget() == target)
                            || (relation.getSource() == target && relation.getTarget() == source)) {
                        relations.add(relation);
                    }
                }
            }
        }
        return relations;
    }

    /**
     * The inner points of a rectilinear route from the first to the last of the points, which
     * lie on the start and end bounds. The route leaves horizontally when the bounds lie more
     * side by side than one above the other, and turns twice at the middle between them; the
     * middle moves ROUTE_SPACING further for each other relation between the same ends, so
     * parallel routes do not overlap. When fromStart is set the start end was moved and the
     * middle is measured from the end bounds, otherwise from the start bounds.
     */
    public static Point2[] route(Point2[] points, Area startBounds, Area endBounds, boolean fromStart,
            List<?> relations) {
        // The points need at least one element. Only the first and last are read.
        Point2 start = points[0];
        Point2 end = points[points.length - 1];
        // For example, 3 relations between the ends give a shift of 20. A null or empty list gives
        // 0.
        double shift = relations == null ? 0 : Math.max(0, relations.size() - 1) * ROUTE_SPACING;
        Area fixed = fromStart ? endBounds : startBounds;
        Area moved = fromStart ? startBounds : endBounds;
        // Equal distances, as on a diagonal, count as side by side.
        boolean sideBySide = Math.abs(fixed.getCenterX() - moved.getCenterX())
                >= Math.abs(fixed.getCenterY() - moved.getCenterY());
        if (sideBySide) {
            // For example, start (0,10), end (100,50) and a shift of 10 give the points (60,10)
            // and (60,50).
            double middle = (start.x + end.x) / 2 + shift;
            return new Point2[] {new Point2(middle, start.y), new Point2(middle, end.y)};
        }
        double middle = (start.y + end.y) / 2 + shift;
        return new Point2[] {new Point2(start.x, middle), new Point2(end.x, middle)};
    }
}
