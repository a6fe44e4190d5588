package net.dalvavo.jmodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The default layout values of the presentation model, read from ConfigDefaults.properties
 * beside this class.
 */
public final class ConfigDefaults {

    private static final Properties DEFAULTS = new Properties();

    static {
        try (InputStream in = ConfigDefaults.class.getResourceAsStream("ConfigDefaults.properties")) {
            // Without the file every key stays unset, so readDouble gives 0 for all of them.
            if (in != null) {
                DEFAULTS.load(in);
            }
        } catch (IOException e) {
            // A read failure fails the class's initialization, and any later use of the class
            // fails too.
            throw new UncheckedIOException(e);
        }
    }

    private ConfigDefaults() {
    }

    /**
     * The value under the key as a number; 0 when there is none.
     */
    public static double readDouble(String key) {
        String value = DEFAULTS.getProperty(key);
        // Spaces around the number are allowed. Any other text throws NumberFormatException.
        return value == null ? 0 : Double.parseDouble(value.trim());
    }
}
