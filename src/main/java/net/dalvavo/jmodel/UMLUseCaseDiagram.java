package net.dalvavo.jmodel;

/**
 * A use case diagram.
 */
public class UMLUseCaseDiagram extends UMLDiagram {
}
