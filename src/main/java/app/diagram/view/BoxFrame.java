package app.diagram.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * The frame of a note: a rectangle whose top right corner is folded down.
 */
public class BoxFrame extends ShapeFigure {

    /** The size of the folded corner. */
    public static final double FOLD = 10.0;

    private Color background;
    private Color foreground;

    /**
     * The outline: the rectangle with its top right corner cut off.
     */
    @Override
    public Shape getOutline() {
        // The fold is capped by the smaller side so the cut never passes the far edge. A 100 by 6
        // note folds 6, not 10.
        double fold = Math.min(FOLD, Math.min(bounds.width, bounds.height));
        Path2D.Double path = new Path2D.Double();
        path.moveTo(bounds.x, bounds.y);
        // The outline runs clockwise from the top left corner and leaves out the top right corner.
        path.lineTo(bounds.getMaxX() - fold, bounds.y);
        path.lineTo(bounds.getMaxX(), bounds.y + fold);
        path.lineTo(bounds.getMaxX(), bounds.getMaxY());
        path.lineTo(bounds.x, bounds.getMaxY());
        path.closePath();
        return path;
    }

    /**
     * The background, which fills the frame in place of the fill colour once set.
     */
    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * The foreground, which outlines the frame in place of the line colour once set.
     */
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * Draws the frame, then the fold: the triangle under the cut corner.
     */
    @Override
    protected void paintFigure(Graphics2D g) {
        Shape outline = getOutline();
        if (isFillShown()) {
            // A background set here wins over the fill colour. A null background falls back to it.
            g.setColor(background != null ? background : getFillColor());
            g.fill(outline);
        }
        // This must match the fold in getOutline, or the drawn corner would not meet the cut edge.
        double fold = Math.min(FOLD, Math.min(bounds.width, bounds.height));
        Path2D.Double corner = new Path2D.Double();
        corner.moveTo(bounds.getMaxX() - fold, bounds.y);
        corner.lineTo(bounds.getMaxX() - fold, bounds.y + fold);
        corner.lineTo(bounds.getMaxX(), bounds.y + fold);
        // One stroke and colour serve both the outline and the fold lines.
        g.setStroke(createStroke());
        // While highlighted, the highlight colour wins over a set foreground, so highlighting
        // always shows.
        g.setColor(foreground != null && !isHighlighted() ? foreground : getDrawColor());
        g.draw(outline);
        g.draw(corner);
    }
}
