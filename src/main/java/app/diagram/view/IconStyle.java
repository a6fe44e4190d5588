package app.diagram.view;

/**
 * The use an element's icon is drawn for.
 */
public enum IconStyle {
    /**
     * A row of a list, such as a content-assist popup.
     */
    LIST
}
