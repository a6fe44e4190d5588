package net.dalvavo.jomt.jview;

import net.dalvavo.golf.widget.FrameWidget;
import net.dalvavo.golf.widget.WidgetContainer;

/**
 * A view shown in a frame of the main window.
 */
public interface FrameView {

    void maximize();

    void setMaximized(boolean maximized);

    FrameWidget addFrame(WidgetContainer aContainer);

    FrameWidget addFrame(WidgetContainer aContainer, boolean aShow);
}
