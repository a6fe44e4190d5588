package net.dalvavo.golf.widget;

/**
 * What a figure is drawn for: the widget that shows it.
 */
public interface DrawTarget {

    /**
     * The context that figures drawn for this target are painted in.
     */
    WidgetContext getWidgetContext();
}
