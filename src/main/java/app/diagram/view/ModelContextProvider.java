package app.diagram.view;

/**
 * Gives the word matcher of the literal labels of an enumeration.
 */
public class ModelContextProvider {

    private static final ModelContextProvider instance = new ModelContextProvider();

    public static ModelContextProvider getInstance() {
        return instance;
    }

    public ModelContext getContext() {
        return ContentAssistFactory.getInstance().createProvider();
    }
}
