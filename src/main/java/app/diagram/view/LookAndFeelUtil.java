package app.diagram.view;

import javax.swing.UIManager;

/**
 * What the current look and feel is.
 */
public class LookAndFeelUtil {

    /**
     * True when the look and feel is the platform's own.
     */
    public static boolean isNativeLookAndFeel() {
        // The look and feel is read on each call, so the answer follows a switch made at run time.
        return UIManager.getLookAndFeel().isNativeLookAndFeel();
    }
}
