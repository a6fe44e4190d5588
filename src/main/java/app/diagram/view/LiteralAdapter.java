package app.diagram.view;

import javax.swing.ListCellRenderer;

/**
 * A label that can complete its text with a content-assist popup.
 */
public interface LiteralAdapter {

    /**
     * Gives the label a popup of the given kind, whose items come from the factory's sources
     * for the word that the matcher finds, drawn by the renderer (null for the list's own).
     */
    void setupAssist(AssistSourceFactory sourceFactory, ContentAssistKinds kind, ModelContext matcher,
            ListCellRenderer renderer);

    /**
     * As above; the listener is told of each item committed.
     */
    void setupAssist(AssistSourceFactory sourceFactory, ContentAssistKinds kind, ModelContext matcher,
            ListCellRenderer renderer, ItemListener listener);
}
