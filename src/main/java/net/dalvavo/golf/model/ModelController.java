package net.dalvavo.golf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the changes of the model to the registered listeners.
 */
public class ModelController {

    private final List<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>();

    public void addChangeListener(ModelChangeListener listener) {
        // A listener added twice is still told only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(ModelChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, in the order they registered, of the event.
     */
    public void fireChanges(ModelChangeEvent event) {
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (ModelChangeListener listener : new ArrayList<ModelChangeListener>(listeners)) {
            listener.applyChanges(event);
        }
    }
}
