package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.widget.Pen;

/**
 * The line of a relation between two figures: a line through its points whose labels can be
 * attached to it, so that they are shown and hidden with it.
 */
public class LineFigure extends ArrowFigure {

    private final List<BindingLabelFigure> attachedLabels = new ArrayList<BindingLabelFigure>();
    private boolean pointsEditable;
    private int routing;
    private int anchor;
    private int capStyle = BasicStroke.CAP_BUTT;
    private boolean outlineOnly;

    /**
     * Attaches a label to the line: the label is shown and hidden with it. The label keeps its
     * parent.
     */
    public void attachLabel(BindingLabelFigure label) {
        // Attaching a label twice keeps one entry, so each visibility change reaches it once.
        if (!attachedLabels.contains(label)) {
            attachedLabels.add(label);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Attached labels take the line's visibility on every call, so a label hidden on its own
        // is shown again with the line.
        super.setVisible(visible);
        for (BindingLabelFigure label : attachedLabels) {
            label.setVisible(visible);
        }
    }

    /**
     * Whether the user may move the line's points (its bends and ends).
     */
    public void setPointsEditable(boolean pointsEditable) {
        this.pointsEditable = pointsEditable;
    }

    /**
     * How the line is routed between its ends, a kind that the views choose.
     */
    public void setRouting(int routing) {
        this.routing = routing;
    }

    /**
     * How the line's ends are anchored to the figures they join, a kind that the views choose.
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    /**
     * How the ends of the line are drawn: {@link BasicStroke#CAP_BUTT}, {@link BasicStroke#CAP_ROUND}
     * or {@link BasicStroke#CAP_SQUARE}; any other value draws them butt.
     */
    public void setCapStyle(int capStyle) {
        this.capStyle = capStyle;
    }

    /**
     * Whether only the line is drawn, never a fill, even when closed.
     */
    public void setOutlineOnly(boolean outlineOnly) {
        this.outlineOnly = outlineOnly;
    }

    @Override
    protected boolean isFillShown() {
        // When outlineOnly is false, the superclass alone decides whether the fill is shown.
        return !outlineOnly && super.isFillShown();
    }

    @Override
    protected Stroke createStroke() {
        // Only round and square caps rebuild the stroke. Butt and any other value keep the
        // superclass's stroke unchanged.
        if (capStyle != BasicStroke.CAP_ROUND && capStyle != BasicStroke.CAP_SQUARE) {
            return super.createStroke();
        }
        // With a round or square cap, the superclass's stroke must be a BasicStroke, or this cast
        // throws ClassCastException.
        BasicStroke stroke = (BasicStroke) super.createStroke();
        // Width, join, miter limit and dash pattern are copied, so only the cap changes.
        return new BasicStroke(stroke.getLineWidth(), capStyle, stroke.getLineJoin(), stroke.getMiterLimit(),
                stroke.getDashArray(), stroke.getDashPhase());
    }

    /**
     * Takes the colour and the stroke of the pen; a pen without dashes keeps the line's own dash
     * pattern.
     */
    public void setPen(Pen pen) {
        // The dash pattern is read before setStroke, which may replace it. A pen whose stroke has
        // no dashes then gets the old pattern back.
        float[] dashes = getDashStyle();
        setLineColor(pen.getColor());
        setStroke(pen.getStroke());
        if (getDashStyle() == null) {
            setDashStyle(dashes);
        }
    }

    /**
     * Selects or deselects the line, telling its listeners.
     */
    public void propagateSelection(boolean selected) {
        setSelected(selected);
    }

    /**
     * A fixed line keeps its points: the user may not move them.
     */
    public void setFixed(boolean fixed) {
        // Fixed and editable points are opposites: setFixed(true) is setPointsEditable(false).
        setPointsEditable(!fixed);
    }
}
