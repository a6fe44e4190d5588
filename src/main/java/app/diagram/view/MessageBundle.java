package app.diagram.view;

/**
 * The program's shared messages, from MessageBundle.properties.
 */
public class MessageBundle {

    private static final String LAYOUT_KEY = "text_field.layout";

    /**
     * Set once by ensureLoaded, which is synchronized so two first calls cannot load it twice.
     */
    private static ResourceBundleAccess bundle;

    /**
     * Loads the bundle once; later calls keep the loaded one.
     */
    public static synchronized void ensureLoaded() {
        if (bundle == null) {
            bundle = new ResourceBundleAccess(MessageBundle.class.getName());
        }
    }

    public static ResourceBundleAccess getBundle() {
        ensureLoaded();
        return bundle;
    }

    /**
     * True when the messages' language lays in-place text fields out compactly, as its
     * "text_field.layout" entry "compact" says.
     */
    public static boolean isCompactLayout() {
        // The constant comes first, so a null entry gives false. Both tests read the one entry, so
        // compact and narrow never hold together.
        return "compact".equals(getBundle().getString(LAYOUT_KEY));
    }

    /**
     * True when the messages' language lays in-place text fields out narrowly, as its
     * "text_field.layout" entry "narrow" says.
     */
    public static boolean isNarrowLayout() {
        return "narrow".equals(getBundle().getString(LAYOUT_KEY));
    }
}
