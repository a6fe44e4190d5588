package net.dalvavo.jomt.jview;

/**
 * The icons drawn on the views themselves, such as the hyperlink mark; they come from
 * {@link IconProvider}.
 */
public class ViewIcons extends IconProvider {

    /**
     * Private, so no instance is made outside this class.
     */
    private ViewIcons() {
        super(null);
    }
}
