package app.diagram.view;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * What the current look and feel needs.
 */
public class LookAndFeels {

    /**
     * The Metal look and feel chooses how it draws an internal frame from the frame's type.
     */
    public static boolean needsNormalFrameType() {
        // Subclasses of Metal count too, since this is an instanceof test.
        return UIManager.getLookAndFeel() instanceof MetalLookAndFeel;
    }
}
