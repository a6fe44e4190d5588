package net.dalvavo.golf.model;

/**
 * Told of the changes of a model transaction.
 */
public interface ModelChangeListener {

    /**
     * Gets all the changes of one transaction in a single event.
     */
    void applyChanges(ModelChangeEvent event);
}
