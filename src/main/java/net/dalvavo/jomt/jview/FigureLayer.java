/*
 * Keeps an ordered list of top-level figures for one component: adding or removing a figure asks
 * that component to repaint, paint hands every figure the same context in list order, and
 * getChildren flattens each figure with everything it holds, depth first, parent before its
 * children.
 */
package net.dalvavo.jomt.jview;

import app.diagram.view.CanvasContext;
import app.diagram.view.ChildFigure;
import app.diagram.view.DrawOptions;
import common.ComponentHost;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.widget.WidgetContext;
import net.dalvavo.golf.widget.WidgetGroup;

/**
 * The figures laid on a diagram component, painted in the order they were added.
 */
public class FigureLayer implements WidgetGroup, ComponentHost {

    private final Component component;
    private final List<ChildFigure> figures = new ArrayList<ChildFigure>();

    public FigureLayer(Component component) {
        this.component = component;
    }

    public void addFigure(ChildFigure figure) {
        // A list, not a set: a figure added twice is kept twice and painted twice.
        figures.add(figure);
        component.repaint();
    }

    public void removeFigure(ChildFigure figure) {
        // Removes only the first occurrence; a figure not on the layer leaves the list as it is,
        // yet the component still repaints.
        figures.remove(figure);
        component.repaint();
    }

    /**
     * Every figure shown: the figures laid on the layer and all the figures they hold.
     */
    @Override
    public List<ChildFigure> getChildren() {
        // A new list on each call, so callers may sort or change it without touching the layer.
        List<ChildFigure> all = new ArrayList<ChildFigure>();
        for (ChildFigure figure : figures) {
            collect(figure, all);
        }
        return all;
    }

    private static void collect(ChildFigure figure, List<ChildFigure> all) {
        all.add(figure);
        for (ChildFigure child : figure.getChildren()) {
            collect(child, all);
        }
    }

    @Override
    public Component getComponent() {
        return component;
    }

    public void paint(CanvasContext context, WidgetContext widgetContext, DrawOptions options) {
        for (ChildFigure figure : figures) {
            figure.paint(context, widgetContext, options);
        }
    }
}
