package net.dalvavo.jmodel;

/**
 * An include between use cases.
 */
public class IncludePresentation extends PathPresentation {
}
