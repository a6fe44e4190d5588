package net.dalvavo.jmodel;

/**
 * A data type shown as a box.
 */
public class DataTypePresentation extends ClassifierPresentation {
}
