package app.diagram.view;

/**
 * The base of the views that edit a diagram in a frame of the main window.
 */
public abstract class AbstractEditorView {
}
