package net.dalvavo.jmodel;

/**
 * A decision node drawn as a diamond.
 */
public class DecisionNodePresentation extends ActivityNodePresentation {
}
