package app.diagram.view;

/**
 * Takes the item chosen in a content-assist popup into the edited text.
 */
public interface ItemCommitter {

    /**
     * Replaces the word at the caret with the item's name and closes the popup; false when the
     * popup was not open.
     */
    boolean replaceWithItem(AssistItem item);

    /**
     * Replaces the word as replaceWithItem does, then ends editing and hands the item on; false
     * when the popup was not open.
     */
    boolean commitAndClose(AssistItem item);
}
