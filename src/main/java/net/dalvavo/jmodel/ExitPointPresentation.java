package net.dalvavo.jmodel;

/**
 * An exit point: a crossed circle on the edge of a state.
 */
public class ExitPointPresentation extends PseudoStatePresentation {
}
