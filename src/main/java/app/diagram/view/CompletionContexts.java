package app.diagram.view;

/**
 * The word matchers of the member labels of a classifier: its attributes and its operations.
 */
public class CompletionContexts {

    private static final CompletionContexts instance = new CompletionContexts();

    public static CompletionContexts getInstance() {
        return instance;
    }

    public ModelContext getMemberContext() {
        return ContentAssistFactory.getInstance().createProvider();
    }

    public ModelContext getMethodContext() {
        return ContentAssistFactory.getInstance().createProvider();
    }
}
