package app.diagram.view;

/**
 * Makes the item source of a content-assist popup for the model of the edited element.
 */
public interface AssistSourceFactory {

    /**
     * The model is the edited element's; the source's candidates live until its release.
     */
    AssistSource createSource(Object model);
}
