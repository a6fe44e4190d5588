package net.dalvavo.jmodel;

/**
 * A duration constraint: a line between two moments with its label.
 */
public class DurationConstraintPresentation extends PathPresentation {
}
