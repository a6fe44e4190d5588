package net.dalvavo.jmodel.impl;

/**
 * Joins the parts of a label text.
 */
public final class LabelFormatter {

    private LabelFormatter() {
    }

    /**
     * The parts joined without separators, null parts left out; for example {"entry", " / ",
     * "open"} gives "entry / open".
     */
    public static String format(String[] parts) {
        StringBuilder text = new StringBuilder();
        // A null array gives "", and so does an array of only nulls. No separator is added, so
        // each part carries its own spacing.
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    text.append(part);
                }
            }
        }
        return text.toString();
    }
}
