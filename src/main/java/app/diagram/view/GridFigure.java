/*
 * Paints the grid over this figure's bounds in a light grey, as either full lines or one-unit dots
 * at each crossing, chosen by the grid type. In both modes the first line in each direction is
 * snapped to a multiple of the spacing, so the grid stays aligned to the diagram origin wherever
 * the bounds start.
 */
package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The grid behind a diagram: lines or dots every {@link #SPACING} units over its bounds.
 */
public class GridFigure extends ChildFigure {

    /** Grid type: lines. */
    public static final int GRID_LINES = 1;
    /** Grid type: dots at the crossings. */
    public static final int GRID_DOTS = 2;

    private static final Color GRID_COLOR = new Color(225, 225, 225);
    private static final double SPACING = 10;

    private int gridType = GRID_LINES;

    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        g.setColor(GRID_COLOR);
        g.setStroke(new BasicStroke(0.5f));
        // Rounds up to the next multiple of the spacing, e.g. bounds.x 23 gives ceil(2.3) * 10 =
        // 30.
        double startX = Math.ceil(bounds.x / SPACING) * SPACING;
        double startY = Math.ceil(bounds.y / SPACING) * SPACING;
        // Any grid type other than GRID_DOTS falls through to the line drawing below.
        if (gridType == GRID_DOTS) {
            for (double x = startX; x <= bounds.getMaxX(); x += SPACING) {
                for (double y = startY; y <= bounds.getMaxY(); y += SPACING) {
                    g.fill(new Rectangle2D.Double(x, y, 1, 1));
                }
            }
            return;
        }
        for (double x = startX; x <= bounds.getMaxX(); x += SPACING) {
            g.draw(new Line2D.Double(x, bounds.y, x, bounds.getMaxY()));
        }
        for (double y = startY; y <= bounds.getMaxY(); y += SPACING) {
            g.draw(new Line2D.Double(bounds.x, y, bounds.getMaxX(), y));
        }
    }
}
