package net.dalvavo.golf.model;

/**
 * An element of a view model that a figure shows while it is valid.
 */
public interface ViewElement {

    /**
     * False once the element has left its diagram or its model element is gone.
     */
    boolean isValid();
}
