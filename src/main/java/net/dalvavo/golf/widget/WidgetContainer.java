package net.dalvavo.golf.widget;

/**
 * A widget that other widgets are added to.
 */
public interface WidgetContainer extends Widget {
}
