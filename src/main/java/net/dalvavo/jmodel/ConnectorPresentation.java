package net.dalvavo.jmodel;

/**
 * A connector between two parts or ports.
 */
public class ConnectorPresentation extends BinaryRelationPresentation {
}
