package app.diagram.view;

import java.awt.Toolkit;
import java.awt.event.InputEvent;

/**
 * The platform's menu shortcut key (Ctrl, or Command on macOS).
 */
public class ShortcutKeys {

    /**
     * True when the event was made with the menu shortcut key held.
     */
    public static boolean isShortcutDown(InputEvent e) {
        // Extended masks must be tested against getModifiersEx, not getModifiers, because the two
        // use different bits.
        return (e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0;
    }
}
