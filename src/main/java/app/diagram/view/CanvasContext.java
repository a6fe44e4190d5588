package app.diagram.view;

import java.awt.Graphics2D;

import net.dalvavo.golf.geom2D.Area;

/**
 * What figures paint on: the graphics, in world coordinates, and the part of the diagram that is
 * visible.
 */
public class CanvasContext {

    /**
     * Held as given, not copied, so every figure painted with this context shares one graphics
     * state.
     */
    private final Graphics2D graphics;
    private final Area visibleArea;

    /**
     * Neither value is checked for null.
     */
    public CanvasContext(Graphics2D graphics, Area visibleArea) {
        this.graphics = graphics;
        this.visibleArea = visibleArea;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public Area getVisibleArea() {
        return visibleArea;
    }
}
