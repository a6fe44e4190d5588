package net.dalvavo.golf.model;

/**
 * A view registered on the model object that it shows.
 */
public interface ModelView {

    /**
     * The model that the view shows.
     */
    Object getModel();
}
