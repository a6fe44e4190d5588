package app.diagram.view;

import java.util.List;

/**
 * The candidates of one opening of a content-assist popup.
 */
public interface AssistSource {

    /**
     * The candidates for the text typed so far.
     */
    List<AssistItem> fetch(CompletionContext context, String text);

    /**
     * Frees what the source collected; the next fetch collects again.
     */
    void release();
}
