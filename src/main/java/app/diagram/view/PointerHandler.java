package app.diagram.view;

import net.dalvavo.golf.widget.PointerState;

/**
 * Follows the pointer through one gesture: begun once, applied to each pointer state, then ended.
 */
public interface PointerHandler {

    void begin(PointerState state);

    void apply(PointerState state);

    /**
     * After end, the next state starts a new gesture, which is begun again.
     */
    void end(PointerState state);
}
