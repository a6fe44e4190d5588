package app.diagram.view;

import net.dalvavo.golf.widget.DrawTarget;
import net.dalvavo.golf.widget.WidgetContext;

/**
 * A figure to be drawn, with the widget it is drawn for: what a parent hands to
 * {@link ChildFigure#drawFigure} for each of its children.
 */
public class ElementRef implements DrawTarget {

    /**
     * Both references are held as given and fixed at construction, so changes to the figure itself
     * show through.
     */
    private final ChildFigure figure;
    private final WidgetContext widgetContext;

    public ElementRef(ChildFigure figure, WidgetContext widgetContext) {
        this.figure = figure;
        this.widgetContext = widgetContext;
    }

    public ChildFigure getFigure() {
        return figure;
    }

    @Override
    public WidgetContext getWidgetContext() {
        return widgetContext;
    }
}
