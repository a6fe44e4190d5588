package net.dalvavo.jmodel;

/**
 * An object flow.
 */
public class ObjectFlowPresentation extends ActivityEdgePresentation {
}
