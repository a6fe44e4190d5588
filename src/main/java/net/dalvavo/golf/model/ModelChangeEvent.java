package net.dalvavo.golf.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

/**
 * The changes of one model transaction, with the figures that they touched.
 */
@SuppressWarnings("serial")
public class ModelChangeEvent extends EventObject {

    /**
     * Kept as given, not copied.
     */
    private final ModelChange[] changes;
    private final Collection<?> figures;

    public ModelChangeEvent(Object source, ModelChange[] changes, Collection<?> figures) {
        super(source);
        this.changes = changes;
        // A null collection becomes an empty list, so getFigures never returns null; the changes
        // array may still be null.
        this.figures = figures == null ? new ArrayList<Object>() : figures;
    }

    /**
     * The changes in the order they happened; may be null when only figures moved.
     */
    public ModelChange[] getChanges() {
        return changes;
    }

    public Collection<?> getFigures() {
        return figures;
    }
}
