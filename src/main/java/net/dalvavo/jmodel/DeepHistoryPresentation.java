package net.dalvavo.jmodel;

/**
 * A deep history pseudostate: a circle with "H*".
 */
public class DeepHistoryPresentation extends PseudoStatePresentation {
}
