package net.dalvavo.golf.model;

import net.dalvavo.golf.geom2D.Point2;

/**
 * The model of a shape: its top left corner and its size.
 */
public interface ShapeModel {

    /**
     * The top left corner, which the width and height extend from.
     */
    Point2 getLocation();

    double getWidth();

    double getHeight();
}
