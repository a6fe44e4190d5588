package net.dalvavo.jmodel;

import net.dalvavo.golf.geom2D.Point2;

/**
 * A presentation with a location and a size.
 */
public class RectPresentation extends Presentation {

    private Point2 location = new Point2();
    private double width;
    private double height;

    /**
     * A copy of the top left corner.
     */
    public Point2 getLocation() {
        return new Point2(location);
    }

    public void setLocation(Point2 location) {
        Point2 old = this.location;
        this.location = new Point2(location);
        fireChange("location", old, location);
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        double old = this.width;
        this.width = width;
        fireChange("width", old, width);
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        double old = this.height;
        this.height = height;
        fireChange("height", old, height);
    }

    public double getLeftX() {
        return location.x;
    }

    public double getRightX() {
        return location.x + width;
    }
}
