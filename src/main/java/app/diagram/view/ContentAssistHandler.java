package app.diagram.view;

/**
 * Told of the item chosen in a label's content-assist popup, through {@link #itemSelected}.
 */
public abstract class ContentAssistHandler implements ItemListener {

    public abstract void itemSelected(AssistItem item);

    @Override
    public void itemCommitted(AssistItem item) {
        // Committing an item counts as choosing it, so subclasses handle both through
        // itemSelected.
        itemSelected(item);
    }
}
