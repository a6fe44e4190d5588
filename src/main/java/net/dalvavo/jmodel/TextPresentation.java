package net.dalvavo.jmodel;

/**
 * A free text on the diagram.
 */
public class TextPresentation extends LabelPresentation {
}
