/*
 * Separate singleton of the element completion factory, with its own context element but the same
 * collection and filtering.
 */
package app.diagram.view;

public class OperationCompletionSource extends ElementCompletionSource {

    private static OperationCompletionSource INSTANCE = new OperationCompletionSource();

    public static AssistSourceFactory getInstance() {
        return INSTANCE;
    }

    protected OperationCompletionSource() {
    }
}
