package app.diagram.view;

import common.StringBundle;

/**
 * The program's shared messages, from MessageBundle.properties.
 */
public class MessageBundle {

    private static StringBundle bundle;

    /**
     * Loads the bundle once; later calls keep the loaded one.
     */
    public static synchronized void ensureLoaded() {
        if (bundle == null) {
            bundle = new StringBundle(MessageBundle.class.getName());
        }
    }

    public static StringBundle getBundle() {
        ensureLoaded();
        return bundle;
    }
}
