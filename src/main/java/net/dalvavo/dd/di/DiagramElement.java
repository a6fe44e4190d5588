package net.dalvavo.dd.di;

import net.dalvavo.golf.geom2D.Area;

/**
 * An element shown on a diagram: it takes up bounds at a depth.
 */
public interface DiagramElement {

    /**
     * The rectangle the element covers on the diagram.
     */
    Area getBounds();

    /**
     * The stacking depth; a smaller depth lies on top.
     */
    int getDepth();
}
