package net.dalvavo.jmodel;

/**
 * A primitive type shown as a box.
 */
public class PrimitiveTypePresentation extends DataTypePresentation {
}
