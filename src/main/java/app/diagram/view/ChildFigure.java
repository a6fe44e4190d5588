package app.diagram.view;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.WidgetContext;

/**
 * A figure of a diagram: its model, parent, children, depth, bounds, visibility and selection.
 * It paints itself, then its visible children from the deepest to the nearest.
 */
public class ChildFigure {

    protected Object model;
    protected Area bounds = new Area();
    private ChildFigure parent;
    private final List<ChildFigure> children = new ArrayList<ChildFigure>();
    private int depth;
    private boolean visible = true;
    private boolean selected;

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public ChildFigure getParent() {
        return parent;
    }

    public List<ChildFigure> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(ChildFigure child) {
        children.add(child);
        child.parent = this;
    }

    public void removeChild(ChildFigure child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * A copy of the figure's bounds in world coordinates.
     */
    public Area getBounds() {
        return new Area(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void setBounds(double x, double y, double width, double height) {
        bounds.setRect(x, y, width, height);
    }

    public double getWidth() {
        return bounds.width;
    }

    public double getHeight() {
        return bounds.height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Paints this figure and its visible children, a smaller depth over a larger one. An
     * invisible figure paints nothing, and none of its children.
     */
    public void paint(CanvasContext context, WidgetContext widgetContext, DrawOptions options) {
        if (!visible) {
            return;
        }
        paintFigure(context.getGraphics());
        List<ChildFigure> ordered = new ArrayList<ChildFigure>(children);
        ordered.sort(Comparator.comparingInt(ChildFigure::getDepth).reversed());
        for (ChildFigure child : ordered) {
            child.paint(context, widgetContext, options);
        }
    }

    /**
     * Draws what this kind of figure is; a plain figure draws nothing of its own.
     */
    protected void paintFigure(Graphics2D g) {
    }
}
