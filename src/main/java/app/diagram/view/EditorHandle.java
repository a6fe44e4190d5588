package app.diagram.view;

import common.ComponentHost;

/**
 * The Swing text component that edits a label in place.
 */
public interface EditorHandle extends ComponentHost {
}
