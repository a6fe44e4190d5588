package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

/**
 * A relation drawn as a line through its points, from its source to its target.
 */
public class BinaryRelationPresentation extends Presentation {

    private List<Point2> points = new ArrayList<Point2>();

    public List<Point2> getPoints() {
        return points;
    }

    public void setPoints(List<Point2> points) {
        List<Point2> old = this.points;
        this.points = new ArrayList<Point2>(points);
        fireChange("points", old, points);
    }
}
