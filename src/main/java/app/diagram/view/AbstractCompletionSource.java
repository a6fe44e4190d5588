package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

/**
 * An item source that collects its candidates once, on the first fetch, and filters them by
 * the typed text on every fetch until it is released.
 */
public abstract class AbstractCompletionSource implements AssistSource {

    private List<AssistItem> candidates;

    /**
     * Every candidate the context offers.
     */
    protected abstract List<AssistItem> collect(CompletionContext context);

    /**
     * The candidates kept for the typed text; here all of them, in their order.
     */
    protected List<AssistItem> filter(String text, List<AssistItem> list) {
        // A new list on each fetch, so a caller may change it without touching the kept
        // candidates.
        return new ArrayList<AssistItem>(list);
    }

    @Override
    public List<AssistItem> fetch(CompletionContext context, String text) {
        // The context of the first fetch only is used; later fetches reuse these candidates until
        // release, whatever context they pass.
        if (candidates == null) {
            candidates = collect(context);
        }
        return filter(text, candidates);
    }

    @Override
    public void release() {
        candidates = null;
    }
}
