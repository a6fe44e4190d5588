package app.diagram.view;

/**
 * The options of one painting pass, handed down from a figure to its children.
 */
public class DrawOptions {
}
