package net.dalvavo.jmodel;

import net.dalvavo.golf.geom2D.Area;

/**
 * A classifier shown as a box.
 */
public class ClassifierPresentation extends RectPresentation {

    private Area objectArea = new Area();

    /**
     * The area that an object drawn over the box's top takes, empty when there is none.
     */
    public Area getObjectArea() {
        return objectArea;
    }

    public void setObjectArea(Area objectArea) {
        this.objectArea = objectArea;
    }
}
