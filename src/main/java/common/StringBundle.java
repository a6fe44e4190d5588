package common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of one properties bundle, null for a key the bundle lacks.
 */
public class StringBundle {

    private final transient ResourceBundle bundle;

    public StringBundle(String baseName) {
        bundle = ResourceBundle.getBundle(baseName);
    }

    /**
     * The bundle named after the subclass.
     */
    protected StringBundle() {
        // Looked up by the runtime class's full name, so each subclass needs a bundle of that
        // name.
        bundle = ResourceBundle.getBundle(getClass().getName());
    }

    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
