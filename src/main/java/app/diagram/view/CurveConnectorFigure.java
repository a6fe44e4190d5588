package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;

import net.dalvavo.golf.geom2D.Point2;

/**
 * A connector drawn as a cubic curve: its four points are the start, the first control point,
 * the second control point and the end. With other than four points it is drawn as a plain line.
 */
public class CurveConnectorFigure extends ArrowFigure {

    private static final Color CONTROL_LINE_COLOR = Color.GRAY;

    private final boolean showControlLines;

    /**
     * A curve that shows its control lines while selected.
     */
    public CurveConnectorFigure() {
        this(true);
    }

    /**
     * @param showControlLines whether the lines from the ends to their control points are drawn
     *        while the curve is selected
     */
    public CurveConnectorFigure(boolean showControlLines) {
        this.showControlLines = showControlLines;
    }

    /**
     * Sets the curve from the start (x1, y1) to the end (x2, y2), leaving the start towards the
     * first control point (cx1, cy1) and reaching the end from the second (cx2, cy2).
     */
    public void setCurve(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2,
            double y2) {
        setPoints(new Point2[] {new Point2(x1, y1), new Point2(cx1, cy1), new Point2(cx2, cy2), new Point2(x2, y2)});
    }

    @Override
    protected Shape getOutline() {
        Point2[] points = getPoints();
        // With other than four points, or with any element counted by getElementCount, the
        // superclass's outline is drawn instead of the curve.
        if (points.length != 4 || getElementCount() > 0) {
            return super.getOutline();
        }
        return new CubicCurve2D.Double(points[0].x, points[0].y, points[1].x, points[1].y, points[2].x,
                points[2].y, points[3].x, points[3].y);
    }

    /**
     * The curve leaves an end towards its control point; when the control point lies on the end,
     * towards the other control point.
     */
    @Override
    protected Point2 getDirectionPoint(int end) {
        Point2[] points = getPoints();
        if (points.length != 4) {
            return super.getDirectionPoint(end);
        }
        // An end's arrow follows the curve's direction at that end, which points along its control
        // point.
        Point2 tip = end == START ? points[0] : points[3];
        Point2 near = end == START ? points[1] : points[2];
        Point2 far = end == START ? points[2] : points[1];
        if (!near.equals(tip)) {
            return near;
        }
        // When both control points lie on this end, the other end gives the direction: start (0,0)
        // with controls (0,0) and (0,0) and end (5,0) points towards (5,0).
        return far.equals(tip) ? (end == START ? points[3] : points[0]) : far;
    }

    /**
     * A curve ends at its end points, whatever the gap.
     */
    @Override
    protected Point2 getTip(int end) {
        Point2[] points = getPoints();
        if (points.length != 4) {
            return super.getTip(end);
        }
        return end == START ? points[0] : points[3];
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        // The control lines are drawn after the curve, so they lie over it.
        super.paintFigure(g);
        Point2[] points = getPoints();
        if (showControlLines && isSelected() && points.length == 4) {
            g.setColor(CONTROL_LINE_COLOR);
            // A 1-pixel stroke dashed 2 on, 2 off; the graphics keep this colour and stroke after
            // painting.
            g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {2f, 2f}, 0f));
            g.draw(new Line2D.Double(points[0], points[1]));
            // Each end is joined to its own control point: the start to the first, the end to the
            // second.
            g.draw(new Line2D.Double(points[3], points[2]));
        }
    }
}
