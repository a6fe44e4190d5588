package net.dalvavo.jmodel;

/**
 * A join pseudostate drawn as a bar.
 */
public class JoinPresentation extends PseudoStatePresentation {
}
