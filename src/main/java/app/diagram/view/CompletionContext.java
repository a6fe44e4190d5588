package app.diagram.view;

/**
 * Where in the edited text a completion applies: the offset at which the word being completed
 * ends.
 */
public class CompletionContext {

    /**
     * Kept as given, with no check against the length of the text.
     */
    private final int offset;

    public CompletionContext(int offset) {
        this.offset = offset;
    }
}
