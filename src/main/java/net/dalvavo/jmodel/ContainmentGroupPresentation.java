package net.dalvavo.jmodel;

/**
 * The containments of one owner drawn as one tree.
 */
public class ContainmentGroupPresentation extends CompositeJomtPresentation {
}
