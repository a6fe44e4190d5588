package net.dalvavo.jmodel;

import net.dalvavo.golf.model.IStyleMapOwner;

/**
 * Reads and writes the style entries of a presentation's style map.
 */
public class ViewStyles {

    /**
     * The entry under key, or null when there is none.
     */
    public static String getString(IStyleMapOwner owner, String key) {
        return owner.getStyleMap().get(key);
    }

    /**
     * The entry under key as a whole number, 0 when there is none.
     */
    public static int getInt(IStyleMapOwner owner, String key) {
        String value = getString(owner, key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static void setString(IStyleMapOwner owner, String key, String value) {
        owner.getStyleMap().put(key, value);
    }
}
