package net.dalvavo.jmodel;

/**
 * A state invariant on a lifeline.
 */
public class StateInvariantPresentation extends LabelPresentation {
}
