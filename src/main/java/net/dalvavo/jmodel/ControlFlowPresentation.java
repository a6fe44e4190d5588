package net.dalvavo.jmodel;

/**
 * A control flow.
 */
public class ControlFlowPresentation extends ActivityEdgePresentation {
}
