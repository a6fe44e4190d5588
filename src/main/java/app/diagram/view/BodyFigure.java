package app.diagram.view;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse filling its bounds: the body of initial and final nodes, pseudostates, use cases and
 * actors' heads.
 */
public class BodyFigure extends ShapeFigure {

    public BodyFigure() {
    }

    /**
     * Goes through setBounds, so the new figure starts dirty; no listener can be registered yet to
     * hear of it.
     */
    public BodyFigure(double x, double y, double width, double height) {
        setBounds(x, y, width, height);
    }

    @Override
    public Shape getOutline() {
        // A new ellipse on each call, so it always follows the current bounds.
        return new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
