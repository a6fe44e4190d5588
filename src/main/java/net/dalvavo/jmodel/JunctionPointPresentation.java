package net.dalvavo.jmodel;

/**
 * A junction pseudostate drawn as a small filled circle.
 */
public class JunctionPointPresentation extends PseudoStatePresentation {
}
