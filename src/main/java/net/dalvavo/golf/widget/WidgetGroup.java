package net.dalvavo.golf.widget;

import java.util.List;

/**
 * A group of figures shown together.
 */
public interface WidgetGroup {

    /**
     * The elements may be of any type; nothing here says which.
     */
    List<?> getChildren();
}
