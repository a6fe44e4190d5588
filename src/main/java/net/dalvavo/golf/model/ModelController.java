package net.dalvavo.golf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners registered for the changes of the model.
 */
public class ModelController {

    private final List<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>();

    public void addChangeListener(ModelChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(ModelChangeListener listener) {
        listeners.remove(listener);
    }
}
