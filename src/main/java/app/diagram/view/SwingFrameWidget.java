package app.diagram.view;

import javax.swing.JInternalFrame;

import net.dalvavo.golf.widget.FrameWidget;

/**
 * An internal frame as a widget.
 */
public class SwingFrameWidget extends SwingWidget implements FrameWidget {

    public SwingFrameWidget(JInternalFrame frame) {
        // The frame is held as the widget's component.
        super(frame);
    }
}
