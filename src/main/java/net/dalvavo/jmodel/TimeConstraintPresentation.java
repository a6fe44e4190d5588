package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

/**
 * A time constraint: its label and the line that marks the constrained moment.
 */
public class TimeConstraintPresentation extends LabelPresentation {
    private List<Point2> points = new ArrayList<Point2>();

    /**
     * The points of the line that marks the constrained moment.
     */
    public List<Point2> getPoints() {
        // The live list is returned, and changes made through it fire no change event.
        return points;
    }

    public void setPoints(List<Point2> points) {
        List<Point2> old = this.points;
        // The list is copied, so later changes to the caller's list do not move these points. The
        // event carries the caller's list as the new value.
        this.points = new ArrayList<Point2>(points);
        fireChange("points", old, points);
    }
}
