package net.dalvavo.jomt.jutil;

import java.util.ResourceBundle;

/**
 * Messages from the named bundles, net/dalvavo/jomt/jutil/NAME.properties.
 */
public class Messages {

    /**
     * The message under key in the named bundle.
     */
    public static String getString(String bundle, String key) {
        // The bundle name is this package's name plus the name given, e.g.
        // "net.dalvavo.jomt.jutil.NAME". A missing bundle or key throws MissingResourceException.
        return ResourceBundle.getBundle(Messages.class.getPackage().getName() + "." + bundle).getString(key);
    }
}
