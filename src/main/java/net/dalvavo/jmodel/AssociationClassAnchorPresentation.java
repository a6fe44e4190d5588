package net.dalvavo.jmodel;

/**
 * The dashed line from an association to its class box.
 */
public class AssociationClassAnchorPresentation extends PathPresentation {
}
