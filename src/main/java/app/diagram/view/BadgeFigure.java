package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import net.dalvavo.golf.geom2D.Area;

/**
 * A rectangle figure, filled and bordered as its fill and border types say.
 */
public class BadgeFigure extends ChildFigure {

    public static final byte BORDER_NONE = 0;
    public static final byte BORDER_SOLID = 1;
    public static final byte BORDER_DASHED = 2;
    /**
     * A solid border in the highlight colour.
     */
    public static final byte BORDER_HIGHLIGHT = 3;
    public static final byte FILL_NONE = 0;
    public static final byte FILL_SOLID = 1;
    public static final Color HIGHLIGHT_COLOR = new Color(0, 120, 215);

    private byte borderType = BORDER_SOLID;
    private byte fillType = FILL_NONE;
    private int borderWidth = 1;
    private Color fillColor = Color.WHITE;
    private Color lineColor = Color.BLACK;

    public BadgeFigure(double x, double y, double width, double height) {
        setBounds(x, y, width, height);
    }

    public BadgeFigure(Area area) {
        this(area.x, area.y, area.width, area.height);
    }

    public byte getBorderType() {
        return borderType;
    }

    public void setBorderType(byte borderType) {
        this.borderType = borderType;
    }

    public byte getFillType() {
        return fillType;
    }

    public void setFillType(byte fillType) {
        this.fillType = fillType;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        if (fillType == FILL_SOLID) {
            g.setColor(fillColor);
            g.fill(bounds);
        }
        if (borderType == BORDER_NONE) {
            return;
        }
        float[] dash = borderType == BORDER_DASHED ? new float[] {4f, 4f} : null;
        g.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        g.setColor(borderType == BORDER_HIGHLIGHT ? HIGHLIGHT_COLOR : lineColor);
        g.draw(bounds);
    }
}
