package net.dalvavo.jmodel;

/**
 * An activity final node drawn as a bull's eye.
 */
public class ActivityFinalNodePresentation extends ActivityNodePresentation {
}
