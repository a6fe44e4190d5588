package net.dalvavo.jmodel;

/**
 * A straight line drawn on the diagram.
 */
public class LinePresentation extends PathPresentation {
}
