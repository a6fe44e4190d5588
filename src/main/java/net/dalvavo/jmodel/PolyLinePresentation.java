package net.dalvavo.jmodel;

/**
 * A free line through several points.
 */
public class PolyLinePresentation extends PathPresentation {
}
