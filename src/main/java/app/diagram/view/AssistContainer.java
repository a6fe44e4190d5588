package app.diagram.view;

import java.awt.event.KeyEvent;

/**
 * The Swing container that an in-place editor is shown in (the diagram view). It gets the keys
 * that end editing (Enter and Escape, as released events) and is laid out again and repainted
 * when the popup opens or closes.
 */
public interface AssistContainer {

    /**
     * Called together with validate and repaint when the popup opens or closes.
     */
    void invalidate();

    void validate();

    void repaint();

    /**
     * Hands the key event to the container's key listeners.
     */
    void processKeyEvent(KeyEvent e);
}
