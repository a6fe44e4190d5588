package net.dalvavo.jmodel;

/**
 * A link between instance specifications.
 */
public class InstanceSpecificationLinkPresentation extends PathPresentation {
}
