package net.dalvavo.jmodel;

/**
 * A shallow history pseudostate: a circle with "H".
 */
public class ShallowHistoryPresentation extends PseudoStatePresentation {
}
