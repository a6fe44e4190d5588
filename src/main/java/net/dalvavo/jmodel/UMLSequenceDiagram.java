package net.dalvavo.jmodel;

/**
 * A sequence diagram.
 */
public class UMLSequenceDiagram extends UMLDiagram {
}
