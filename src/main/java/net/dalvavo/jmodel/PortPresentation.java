package net.dalvavo.jmodel;

/**
 * A port on the edge of a classifier or part, with its name label.
 */
public class PortPresentation extends LabelPresentation {
}
