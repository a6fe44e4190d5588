package net.dalvavo.jmodel;

/**
 * A class diagram.
 */
public class UMLClassDiagram extends UMLDiagram {
}
