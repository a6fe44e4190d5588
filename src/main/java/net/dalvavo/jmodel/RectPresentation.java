/*
 * Holds the location and size of a boxed presentation and derives its edges, centre and bounds
 * from those three values; each setter notifies listening adapters through fireChange with the old
 * and new value. The first icon of the first applied stereotype that has any is offered as the
 * figure's image.
 */
package net.dalvavo.jmodel;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.ShapeModel;

import org.eclipse.uml2.uml.Image;
import org.eclipse.uml2.uml.Stereotype;

/**
 * A presentation with a location and a size.
 */
public class RectPresentation extends Presentation implements ShapeModel, PresentationContainer {

    /**
     * A fresh presentation starts at new Point2() with zero width and height, so its bounds are
     * empty.
     */
    private Point2 location = new Point2();
    private double width;
    private double height;

    /**
     * A copy of the top left corner.
     */
    @Override
    public Point2 getLocation() {
        return new Point2(location);
    }

    public void setLocation(Point2 location) {
        Point2 old = this.location;
        // Stores a new Point2 built from the argument rather than the caller's object.
        this.location = new Point2(location);
        fireChange("location", old, location);
    }

    @Override
    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        double old = this.width;
        this.width = width;
        fireChange("width", old, width);
    }

    @Override
    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        double old = this.height;
        this.height = height;
        fireChange("height", old, height);
    }

    /**
     * Fires two notifications, width first, so a listener called between them sees the new width
     * with the old height.
     */
    public void setSize(double width, double height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public double getLeftX() {
        return location.x;
    }

    @Override
    public double getRightX() {
        // For example, x 10 and width 40 give a right edge at 50 and, below, a centre x of 30.
        return location.x + width;
    }

    @Override
    public double getTop() {
        return location.y;
    }

    @Override
    public double getBottom() {
        return location.y + height;
    }

    public double getCenterX() {
        return location.x + width / 2;
    }

    public double getCenterY() {
        return location.y + height / 2;
    }

    /**
     * A new area of the location and size.
     */
    @Override
    public Area getBounds() {
        // A new Area on each call, so changing the returned area leaves the presentation as it
        // was.
        return new Area(location.x, location.y, width, height);
    }

    /**
     * The icon image of the first applied stereotype that has one, or null.
     */
    public Image getImage() {
        if (getModelElement() != null) {
            for (Stereotype stereotype : getModelElement().getAppliedStereotypes()) {
                // Only the first icon of each stereotype is taken; unlike getMiniIconNames, an
                // icon without a location still counts.
                if (!stereotype.getIcons().isEmpty()) {
                    return stereotype.getIcons().get(0);
                }
            }
        }
        return null;
    }
}
