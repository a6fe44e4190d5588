package app.diagram.view;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The preferences, with their defaults from PreferenceStore.properties.
 */
public class PreferenceStore {

    /**
     * Created when the class initializes, so a load failure surfaces there.
     */
    public static final PreferenceStore instance = new PreferenceStore();

    private final Properties values;

    private PreferenceStore() {
        Properties defaults = new Properties();
        // A missing resource gives a null stream. Properties.load then throws NullPointerException
        // and the store cannot be created.
        try (InputStream in = PreferenceStore.class.getResourceAsStream("PreferenceStore.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The defaults back the values. setValue never changes a default, and getProperty falls
        // back to it for keys never set.
        values = new Properties(defaults);
    }

    /**
     * The value set under key, else its default, else null.
     */
    public String getValue(String key) {
        return values.getProperty(key);
    }

    public void setValue(String key, String value) {
        // Properties rejects a null key or value with NullPointerException.
        values.setProperty(key, value);
    }

    /**
     * True only when the value under key is "true", case ignored.
     */
    public boolean getBoolean(String key) {
        // A key with no value or default gives null here, which parses as false.
        return Boolean.parseBoolean(getValue(key));
    }
}
