/*
 * Looks up primitive-type template lists by key, first from this resource and then from the
 * message bundle, and splits the found string into an array. The shared instance is built when the
 * class loads. Its constructor makes the message bundle load before keeping that bundle as the
 * fallback. Each language getter appends ".items" to a fixed key. Only the C++ and IDL non-void
 * lists pass through replaceUnderscores.
 */
package net.dalvavo.jomt;

import app.diagram.view.MessageBundle;
import common.ResourceBase;
import common.StringBundle;
import common.StringSplitter;

@SuppressWarnings("serial")
public class PrimitiveTemplates extends ResourceBase {
    private static final long VERSION_ID = 3197670786609498358L;
    /**
     * Created eagerly at class initialization, so MessageBundle loading happens the first time
     * this class is touched.
     */
    private static PrimitiveTemplates instance = new PrimitiveTemplates();

    private StringBundle fallbackBundle;

    public PrimitiveTemplates() {
        MessageBundle.ensureLoaded();
        fallbackBundle = MessageBundle.getBundle();
    }

    public static PrimitiveTemplates getInstance() {
        return instance;
    }

    @Override
    public String resolveString(String key) {
        // Entries from this resource win. A null here falls through to the fallback bundle, whose
        // result, possibly null, is returned as is.
        String localized = getString(key);
        if (localized != null) {
            return localized;
        }
        return fallbackBundle.getString(key);
    }

    @Override
    public String resolve(String key) {
        return resolveString(key);
    }

    public String[] getStringArray(String key) {
        String result = resolve(key);
        if (result != null) {
            return StringSplitter.split(result);
        }
        // A key found in neither source yields an empty array rather than null, so callers can
        // iterate without a check.
        return new String[0];
    }

    public String[] getItems(String key) {
        return getStringArray(key + ".items");
    }

    public String[] getEmptyTemplates() {
        return getItems("primitive_template.empty");
    }

    public String[] getEmptyVoidTemplates() {
        return getItems("primitive_template.empty.void");
    }

    public String[] getJavaTemplates() {
        return getItems("primitive_template.java");
    }

    public String[] getJavaVoidTemplates() {
        return getItems("primitive_template.java.void");
    }

    public String[] getCSharpTemplates() {
        return getItems("primitive_template.c_sharp");
    }

    public String[] getCSharpVoidTemplates() {
        return getItems("primitive_template.c_sharp.void");
    }

    public String[] getCPlusTemplates() {
        String[] templates = getItems("primitive_template.c_plus");
        return replaceUnderscores(templates);
    }

    public String[] getIdlVoidTemplates() {
        return getItems("primitive_template.idl.void");
    }

    public String[] getIdlTemplates() {
        String[] templates = getItems("primitive_template.idl");
        return replaceUnderscores(templates);
    }

    /**
     * Turns every underscore into a space, replacing the leftmost one on each pass, so
     * "unsigned_long_long" becomes "unsigned long long". The item "wchar_t" is copied unchanged
     * because the loop condition stops on it. Items must be non-null, since indexOf is called on
     * each.
     */
    private String[] replaceUnderscores(String[] items) {
        String[] templates = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            boolean hasUnderscore = false;
            for (int x = item.indexOf("_"); x != -1 && !item.equals("wchar_t"); x = item.indexOf("_")) {
                hasUnderscore = true;
                templates[i] = item.substring(0, x) + " " + item.substring(x + 1, item.length());
                item = templates[i];
            }
            if (!hasUnderscore) {
                templates[i] = items[i];
            }
        }
        return templates;
    }

    public String[] getCPlusVoidTemplates() {
        return getItems("primitive_template.c_plus.void");
    }

}
