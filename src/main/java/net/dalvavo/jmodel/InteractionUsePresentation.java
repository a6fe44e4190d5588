package net.dalvavo.jmodel;

/**
 * An interaction use on a sequence diagram.
 */
public class InteractionUsePresentation extends LabelPresentation {
    /** The operator written in the tag. */
    public static final String TAG = "ref";

    /**
     * The width of the "ref" tag with 4 of padding on each side.
     */
    public double getTagWidth() {
        // For example, "ref" measuring 18 gives a tag 26 wide.
        return getTextWidth(TAG) + 8;
    }

    public double getTagHeight() {
        // The tag is one text line tall.
        return getLineHeight();
    }
}
