package net.dalvavo.jmodel;

/**
 * An information flow.
 */
public class InformationFlowPresentation extends PathPresentation {
}
