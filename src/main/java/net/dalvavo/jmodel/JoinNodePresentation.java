package net.dalvavo.jmodel;

/**
 * A join node drawn as a bar.
 */
public class JoinNodePresentation extends ActivityNodePresentation {
}
