package net.dalvavo.jmodel;

/**
 * An initial pseudostate drawn as a filled circle.
 */
public class InitialStatePresentation extends PseudoStatePresentation {
}
