package app.diagram.view;

/**
 * Makes the word matchers that the content assist of in-place label editing completes with.
 */
public class ContentAssistFactory {

    /**
     * One shared factory, made when the class loads; each call to createProvider still returns a
     * new matcher.
     */
    private static final ContentAssistFactory instance = new ContentAssistFactory();

    public static ContentAssistFactory getInstance() {
        return instance;
    }

    /**
     * A new matcher of the word around the caret.
     */
    public ModelContext createProvider() {
        return new ModelContext();
    }
}
