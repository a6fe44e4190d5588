package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import net.dalvavo.golf.geom2D.Area;

/**
 * The grid behind a diagram: lines or dots every {@link #getSpacing()} units over its area.
 */
public class GridFigure extends ChildFigure {

    /** Grid type: lines. */
    public static final int GRID_LINES = 1;
    /** Grid type: dots at the crossings. */
    public static final int GRID_DOTS = 2;

    private static final Color GRID_COLOR = new Color(225, 225, 225);

    private int gridType = GRID_LINES;
    private double spacing = 10;

    public int getGridType() {
        return gridType;
    }

    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    /**
     * The area the grid covers, which is the figure's bounds.
     */
    public Area getGridArea() {
        return getBounds();
    }

    public void setGridArea(Area area) {
        setBounds(area);
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        if (spacing <= 0) {
            return;
        }
        g.setColor(GRID_COLOR);
        g.setStroke(new BasicStroke(0.5f));
        double startX = Math.ceil(bounds.x / spacing) * spacing;
        double startY = Math.ceil(bounds.y / spacing) * spacing;
        if (gridType == GRID_DOTS) {
            for (double x = startX; x <= bounds.getMaxX(); x += spacing) {
                for (double y = startY; y <= bounds.getMaxY(); y += spacing) {
                    g.fill(new Rectangle2D.Double(x, y, 1, 1));
                }
            }
            return;
        }
        for (double x = startX; x <= bounds.getMaxX(); x += spacing) {
            g.draw(new Line2D.Double(x, bounds.y, x, bounds.getMaxY()));
        }
        for (double y = startY; y <= bounds.getMaxY(); y += spacing) {
            g.draw(new Line2D.Double(bounds.x, y, bounds.getMaxX(), y));
        }
    }
}
