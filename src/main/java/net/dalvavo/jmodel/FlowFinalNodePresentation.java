package net.dalvavo.jmodel;

/**
 * A flow final node drawn as a crossed circle.
 */
public class FlowFinalNodePresentation extends ActivityNodePresentation {
}
