package net.dalvavo.jomt.jview;

import javax.swing.Icon;

/**
 * The icons drawn on the views themselves, such as the hyperlink mark; they come from
 * {@link IconProvider}.
 */
public class ViewIcons extends IconProvider {

    private ViewIcons() {
        super(null);
    }

    /**
     * The hyperlink mark of a sequence message.
     */
    public static Icon getSequenceHyperlinkIcon() {
        return getHyperlinkIcon();
    }

    /**
     * The hyperlink mark of a communication message.
     */
    public static Icon getCommunicationHyperlinkIcon() {
        return getHyperlinkIcon();
    }
}
