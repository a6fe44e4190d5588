package net.dalvavo.jmodel;

/**
 * A usage dependency.
 */
public class UsagePresentation extends PathPresentation {
}
