package net.dalvavo.golf.widget;

/**
 * The widget that figures are painted for.
 */
public interface WidgetContext {
}
