package net.dalvavo.jmodel;

/**
 * A presentation that holds others inside or on its edges (an action with its pins): its edges.
 */
public interface PresentationContainer {

    /**
     * Left and right are x coordinates; top and bottom are y coordinates of the box.
     */
    double getLeftX();

    double getRightX();

    double getTop();

    double getBottom();
}
