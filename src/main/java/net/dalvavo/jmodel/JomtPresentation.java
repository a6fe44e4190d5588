package net.dalvavo.jmodel;

/**
 * A presentation of the diagram model, as the route and view helpers see it: it lies at a depth.
 */
public interface JomtPresentation {

    /**
     * The stacking depth; a smaller depth lies on top.
     */
    int getDepth();
}
