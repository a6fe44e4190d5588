package net.dalvavo.golf.widget;

/**
 * A widget that is a frame inside the main window.
 */
public interface FrameWidget extends Widget {
}
