/*
 * Holds one component fixed at construction and returns it as the widget container's component.
 */
package app.diagram.view;

import java.awt.Component;

import net.dalvavo.golf.widget.WidgetContainer;

/**
 * A Swing component as a widget.
 */
public class SwingWidget implements WidgetContainer {

    private final Component component;

    public SwingWidget(Component component) {
        this.component = component;
    }

    /**
     * Returns the same component on each call.
     */
    @Override
    public Component getComponent() {
        return component;
    }
}
