package net.dalvavo.jmodel.impl;

/**
 * Label texts, as LabelFormatter joins them.
 */
public final class LabelText {

    private LabelText() {
    }

    /**
     * As LabelFormatter.format.
     */
    public static String format(String[] parts) {
        return LabelFormatter.format(parts);
    }
}
