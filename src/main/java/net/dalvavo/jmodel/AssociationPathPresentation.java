package net.dalvavo.jmodel;

/**
 * The path of an association drawn through an association class.
 */
public class AssociationPathPresentation extends AssociationPresentation {
}
