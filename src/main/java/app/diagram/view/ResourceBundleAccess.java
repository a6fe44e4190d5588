package app.diagram.view;

import common.StringBundle;
import common.StringSplitter;

/**
 * The strings of a properties bundle, read as single strings or as lists.
 */
public class ResourceBundleAccess extends StringBundle {

    public ResourceBundleAccess(String baseName) {
        super(baseName);
    }

    /**
     * The items of the white-space separated list under key; none when the key is missing.
     */
    public String[] getStringArray(String key) {
        // getString can return null for a missing key, which gives an empty array.
        String list = getString(key);
        // Each call returns a new array.
        return list == null ? new String[0] : StringSplitter.split(list);
    }
}
