package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;

/**
 * A rectangle figure, filled and bordered as its fill and border types say (see
 * {@link ShapeFigure}).
 */
public class BadgeFigure extends ShapeFigure {

    /**
     * The border types run from 0 to 3 and are kept as bytes.
     */
    public static final byte BORDER_NONE = 0;
    public static final byte BORDER_SOLID = 1;
    public static final byte BORDER_DASHED = 2;
    /**
     * A solid border in the highlight colour.
     */
    public static final byte BORDER_HIGHLIGHT = 3;

    public BadgeFigure() {
    }

    public BadgeFigure(double x, double y, double width, double height) {
        setBounds(x, y, width, height);
    }

    public BadgeFigure(Area area) {
        // Only the area's position and size at this moment are read; the figure does not follow
        // later changes of the area.
        this(area.x, area.y, area.width, area.height);
    }
}
