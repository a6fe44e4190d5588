package net.dalvavo.jmodel;

import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

/**
 * The dashed line from an association to its class box.
 */
public class AssociationClassAnchorPresentation extends PathPresentation {

    /**
     * The points of the dashed line, as getPoints.
     */
    public List<Point2> getRoutePoints() {
        return getPoints();
    }
}
