package app.diagram.view;

import java.util.EventListener;

/**
 * Told when the view of a diagram changes.
 */
public interface DiagramListener extends EventListener {

    /**
     * Called with an event whose source is the view of the diagram that changed.
     */
    void diagramViewChanged(DiagramEvent event);
}
