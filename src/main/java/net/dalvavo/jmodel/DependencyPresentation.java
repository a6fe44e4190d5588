package net.dalvavo.jmodel;

/**
 * A dependency: a dashed line with an open arrow.
 */
public class DependencyPresentation extends PathPresentation {
}
