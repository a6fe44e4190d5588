package net.dalvavo.jmodel;

/**
 * A communication diagram.
 */
public class UMLCommunicationDiagram extends UMLDiagram {
}
