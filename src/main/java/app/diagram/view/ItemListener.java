package app.diagram.view;

/**
 * Told of the item committed from a text element's content-assist popup.
 */
public interface ItemListener {

    /**
     * Called once editing has ended, with the item chosen.
     */
    void itemCommitted(AssistItem item);
}
