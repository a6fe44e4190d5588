package app.diagram.view;

/**
 * Where a text element's content-assist popup stands.
 */
public enum AssistState {
    /**
     * Never opened since the element was made.
     */
    IDLE,
    /**
     * Open, following the typed text.
     */
    ACTIVE,
    /**
     * Closed while editing goes on; reopening keeps the item source.
     */
    CLOSED,
    /**
     * Closed and its item source freed, as after a commit, Escape or the end of editing.
     */
    RELEASED
}
