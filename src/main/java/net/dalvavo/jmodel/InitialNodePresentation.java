package net.dalvavo.jmodel;

/**
 * An initial node drawn as a filled circle.
 */
public class InitialNodePresentation extends ActivityNodePresentation {
}
