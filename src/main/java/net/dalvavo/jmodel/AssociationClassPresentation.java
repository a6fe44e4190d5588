package net.dalvavo.jmodel;

/**
 * The class box of an association class.
 */
public class AssociationClassPresentation extends ClassifierPresentation {
}
