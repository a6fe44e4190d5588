package app.diagram.view;

/**
 * A figure that a view takes as one of its nodes, such as a shape, an icon, a tool button, a
 * relation's line or a label drawn from a shape notation: the view hands it to
 * {@link BaseNodeView#handleChild} when it attaches it. A node knows its size and line width.
 */
public class ChildNode extends ChildFigure {

    /**
     * The width and height are the bounds' own, with no allowance added for the line width.
     */
    public double getWidth() {
        return bounds.width;
    }

    public double getHeight() {
        return bounds.height;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * The line style: {@link #LINE_SOLID}, {@link #LINE_DASHED} or {@link #LINE_DOTTED}.
     */
    public int getLineStyle() {
        return lineStyle;
    }

    /**
     * The style of the node's edges, a code that the views choose.
     */
    public void setEdgeStyle(int edgeStyle) {
        // Stored as given, with no check against a range of codes.
        this.edgeStyle = edgeStyle;
    }

    private int edgeStyle;
}
