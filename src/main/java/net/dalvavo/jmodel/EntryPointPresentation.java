package net.dalvavo.jmodel;

/**
 * An entry point: a circle on the edge of a state.
 */
public class EntryPointPresentation extends PseudoStatePresentation {
}
