package app.diagram.view;

import java.util.EventObject;

/**
 * Tells that the view of a diagram changed; the source is the diagram's view.
 */
@SuppressWarnings("serial")
public class DiagramEvent extends EventObject {

    /**
     * The source is the diagram's view; EventObject refuses a null source.
     */
    public DiagramEvent(Object source) {
        super(source);
    }
}
