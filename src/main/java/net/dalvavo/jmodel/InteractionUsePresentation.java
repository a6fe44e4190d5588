package net.dalvavo.jmodel;

/**
 * An interaction use on a sequence diagram.
 */
public class InteractionUsePresentation extends RectPresentation {
}
