package app.diagram.view;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;

/**
 * A shape drawn as the polygon through its points (a diamond, a pentagon, an arrow head);
 * filled and outlined as any shape, smoothed when antialiased.
 */
public class ArrowHeadNode extends ShapeFigure {

    private Point2[] points;

    public ArrowHeadNode() {
        this(new Point2[0]);
    }

    public ArrowHeadNode(Point2[] points) {
        setPoints(points);
    }

    /**
     * The corners of the polygon: the array itself, so that a caller may move them in place and
     * set them again.
     */
    public Point2[] getPoints() {
        return points;
    }

    /**
     * Takes the array (not a copy) as the corners and fits the bounds around them.
     */
    public void setPoints(Point2[] points) {
        this.points = points;
        // Bounds follow the ArrowFigure rule: no points give an empty box at the origin, and
        // points moved in place leave the bounds stale until set again.
        setBounds(ArrowFigure.boundsOf(points));
    }

    /**
     * Takes the line colour of the style, when it has one.
     */
    public void setLineStyle(WidgetStyle style) {
        if (style.getLineColor() != null) {
            setLineColor(style.getLineColor());
        }
    }

    /**
     * The polygon through the points, joined back to the first when closed.
     */
    @Override
    public Shape getOutline() {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i].x, points[i].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }
        // Closed only from three points up; with fewer points, closing would add nothing.
        if (isClosed() && points.length > 2) {
            path.closePath();
        }
        return path;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        // Fewer than two points draw nothing, even when a fill is set.
        if (points.length < 2) {
            return;
        }
        // Antialiasing is switched on only for an antialiased figure; the caller's hint is put
        // back when it had one.
        Object antialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        if (isAntialiased()) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        super.paintFigure(g);
        if (antialiasing != null) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
        }
    }
}
