package net.dalvavo.jmodel;

/**
 * A pseudostate drawn as a small shape, with its name beside it.
 */
public class PseudoStatePresentation extends LabelPresentation {
}
