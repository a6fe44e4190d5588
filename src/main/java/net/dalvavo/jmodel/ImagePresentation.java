package net.dalvavo.jmodel;

/**
 * An image placed on the diagram.
 */
public class ImagePresentation extends LabelPresentation {
}
