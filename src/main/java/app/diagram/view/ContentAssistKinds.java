package app.diagram.view;

/**
 * How a content-assist popup works with the text it completes.
 */
public enum ContentAssistKinds {
    /**
     * The popup completes the word at the caret: it opens while the caret is in a matching word,
     * and a chosen item replaces that word.
     */
    ABOVE,
    /**
     * The popup opens under the whole editor as soon as editing starts; a chosen item replaces
     * the word, ends editing and goes to the element's item listener.
     */
    BELOW
}
