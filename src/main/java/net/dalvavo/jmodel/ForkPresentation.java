package net.dalvavo.jmodel;

/**
 * A fork pseudostate drawn as a bar.
 */
public class ForkPresentation extends PseudoStatePresentation {
}
