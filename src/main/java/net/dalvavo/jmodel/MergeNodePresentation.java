package net.dalvavo.jmodel;

/**
 * A merge node drawn as a diamond.
 */
public class MergeNodePresentation extends ActivityNodePresentation {
}
