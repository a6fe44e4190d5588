package app.diagram.view;

/**
 * The text element that an input listener edits with content assist: it starts and ends
 * editing, and opens, fills, moves and closes the popup.
 */
public interface AssistHost extends LiteralAdapter {

    /**
     * Starts editing in place (the editor takes the label's place) or ends it.
     */
    void setAssistActive(boolean attach);

    /**
     * The word matcher while assist is on, else null.
     */
    ModelContext getMatcher();

    /**
     * True when a popup is set up and the content-assist preference is on.
     */
    boolean isAssistActive();

    /**
     * Shows the candidates for the typed text.
     */
    void updateItems(CompletionContext context, String text);

    /**
     * Shows the candidates for the typed text, for the word ending at the given offset.
     */
    default void updateItems(int wordEnd, String text) {
        // A new context is made on each call, so the word end is the only state handed over.
        updateItems(new CompletionContext(wordEnd), text);
    }

    /**
     * IDLE until the first opening; AssistState describes the other states.
     */
    AssistState getState();

    ContentAssistKinds getPopupSide();

    /**
     * Opens the popup past the given text before the completed word.
     */
    void showAssist(String composition);

    /**
     * Closes the popup, leaving it in the given state.
     */
    void dismissWith(AssistState state);

    /**
     * Moves the popup to a place in world coordinates.
     */
    void moveTo(double x, double y);

    /**
     * These move the selection in the open popup by one item or by one page.
     */
    void selectPrevious();

    void selectNext();

    void pageUp();

    void pageDown();

    AssistItem getSelected();

    /**
     * Ends editing, then tells the item listener of the item.
     */
    void commitItem(AssistItem item);
}
