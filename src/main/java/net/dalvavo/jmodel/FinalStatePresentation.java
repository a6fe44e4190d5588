package net.dalvavo.jmodel;

/**
 * A final state drawn as a bull's eye.
 */
public class FinalStatePresentation extends StatePresentation {
}
