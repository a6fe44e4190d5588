package net.dalvavo.jmodel;

/**
 * A fork node drawn as a bar.
 */
public class ForkNodePresentation extends ActivityNodePresentation {
}
