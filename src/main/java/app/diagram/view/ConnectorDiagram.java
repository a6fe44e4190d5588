package app.diagram.view;

/**
 * A diagram whose relation lines may cross one another, so that crossings can be drawn as jumps.
 */
public interface ConnectorDiagram {
}
