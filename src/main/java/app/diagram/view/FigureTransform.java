package app.diagram.view;

import java.awt.geom.AffineTransform;

/**
 * The transform a figure is drawn through, such as the rotation of a vertical label: a turn by an
 * angle about a point. The views set the point (translate) and the angle (rotate) anew on each
 * layout, so each call replaces the value set before instead of adding to it.
 */
@SuppressWarnings("serial")
public class FigureTransform extends AffineTransform {

    private double pivotX;
    private double pivotY;
    /**
     * The angle starts at zero, so translate alone yields the identity until rotate is called.
     */
    private double angle;

    /**
     * Sets the point that the figure turns about.
     */
    @Override
    public void translate(double x, double y) {
        pivotX = x;
        pivotY = y;
        // The whole matrix is rebuilt from pivot and angle, so repeated calls never compound on
        // earlier ones.
        setToRotation(angle, pivotX, pivotY);
    }

    /**
     * Sets the angle, in radians, that the figure is turned by about its point.
     */
    @Override
    public void rotate(double theta) {
        angle = theta;
        setToRotation(angle, pivotX, pivotY);
    }
}
