package app.diagram.view;

/**
 * A change of a figure's selection or highlight, as its listeners are told of it.
 */
public class SelectionEvent {

    /**
     * All fields are final, so an event never changes after it is made.
     */
    private final ChildFigure source;
    private final boolean selected;
    private final boolean highlighted;

    public SelectionEvent(ChildFigure source, boolean selected, boolean highlighted) {
        this.source = source;
        this.selected = selected;
        this.highlighted = highlighted;
    }

    /**
     * The figure whose selection or highlight changed.
     */
    public ChildFigure getSource() {
        return source;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
