package net.dalvavo.jmodel;

/**
 * The generalizations to one general classifier drawn as one tree.
 */
public class GeneralizationGroupPresentation extends CompositeJomtPresentation {
}
