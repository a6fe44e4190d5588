package net.dalvavo.jmodel;

/**
 * A realization: a dashed line with a hollow triangle.
 */
public class RealizationPresentation extends PathPresentation {
}
