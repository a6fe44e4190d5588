package net.dalvavo.jmodel;

/**
 * A choice pseudostate drawn as a diamond.
 */
public class ChoicePresentation extends PseudoStatePresentation {
}
