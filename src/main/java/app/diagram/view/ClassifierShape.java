package app.diagram.view;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.RoundRectangle2D;

/**
 * An arc of the ellipse in its bounds: the start angle and extent in degrees and the arc type
 * (of {@link Arc2D}: open, chord or pie). With no extent it is the rectangle of its bounds, as a
 * segment of a shape notation is, its corners rounded by the arc width and height.
 */
public class ClassifierShape extends ShapeFigure {

    private double angleStart;
    private double angleExtent;
    /**
     * Open by default, so a shape made with the no-argument constructor and then given an extent
     * is an unfilled arc.
     */
    private int arcType = Arc2D.OPEN;
    private double arcWidth;
    private double arcHeight;

    public ClassifierShape() {
    }

    public ClassifierShape(double x, double y, double width, double height, double angleStart,
            double angleExtent, int arcType) {
        this.angleStart = angleStart;
        this.angleExtent = angleExtent;
        this.arcType = arcType;
        setBounds(x, y, width, height);
    }

    public double getAngleStart() {
        return angleStart;
    }

    public double getAngleExtent() {
        return angleExtent;
    }

    public int getArcType() {
        return arcType;
    }

    /**
     * The width of the arcs that round the corners of the rectangle; 0 leaves them square.
     */
    public double getArcWidth() {
        return arcWidth;
    }

    public void setArcWidth(double arcWidth) {
        this.arcWidth = arcWidth;
    }

    public double getArcHeight() {
        return arcHeight;
    }

    public void setArcHeight(double arcHeight) {
        this.arcHeight = arcHeight;
    }

    /**
     * An arc turns by its start angle: its rotation is the start angle, in degrees.
     */
    @Override
    public double getRotation() {
        return angleStart;
    }

    @Override
    public void setRotation(double rotation) {
        // Rotating moves only the start angle; the extent and the bounds stay, so the arc turns
        // inside its ellipse.
        this.angleStart = rotation;
    }

    /**
     * An open arc is never filled.
     */
    @Override
    protected boolean isFillShown() {
        // Fill needs a closed outline and the fill setting of the superclass; a rectangle (no
        // extent), a chord or a pie counts as closed.
        return (angleExtent == 0 || arcType != Arc2D.OPEN) && super.isFillShown();
    }

    @Override
    public Shape getOutline() {
        if (angleExtent == 0) {
            // Either arc size above 0 gives a rounded rectangle; with both at 0 the bounds object
            // itself is the outline.
            if (arcWidth > 0 || arcHeight > 0) {
                return new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, arcWidth, arcHeight);
            }
            return bounds;
        }
        // Angles are in degrees, counter-clockwise from three o'clock as Arc2D measures them;
        // start 0 with extent 90 gives the upper-right quarter.
        return new Arc2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, angleStart, angleExtent, arcType);
    }
}
