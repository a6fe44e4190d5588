/*
 * Singleton factory for completion list renderers; each call returns a new renderer, one that
 * shows names and one that also underlines static operations.
 */
package app.diagram.view;

import javax.swing.ListCellRenderer;

public class CompletionRenderers {

    private static final CompletionRenderers INSTANCE = new CompletionRenderers();

    public static CompletionRenderers getInstance() {
        return INSTANCE;
    }

    protected CompletionRenderers() {
    }

    public ListCellRenderer<AssistItem> createNameRenderer() {
        return new NameCellRenderer();
    }

    public ListCellRenderer<AssistItem> createOperationRenderer() {
        return new OperationCellRenderer();
    }
}
