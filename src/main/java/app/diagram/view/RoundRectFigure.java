package app.diagram.view;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle with rounded corners, as actions and states are drawn.
 */
public class RoundRectFigure extends ShapeFigure {

    /**
     * These 20 by 20 arcs hold until setRoundRect or the arc setters change them.
     */
    private double arcWidth = 20;
    private double arcHeight = 20;
    private int cornerStyle;

    /**
     * Places the rectangle and sets the width and height of its corner arcs.
     */
    public void setRoundRect(double x, double y, double width, double height, double arcWidth, double arcHeight) {
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        // The arcs are set before the bounds, so the new bounds are laid out with the new arcs.
        setBounds(x, y, width, height);
    }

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
     * The corner style; 0 rounds every corner.
     */
    public int getCornerStyle() {
        return cornerStyle;
    }

    public void setCornerStyle(int cornerStyle) {
        this.cornerStyle = cornerStyle;
    }

    @Override
    public Shape getOutline() {
        // The outline uses only the arc sizes; the corner style is not read here.
        return new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, arcWidth, arcHeight);
    }
}
