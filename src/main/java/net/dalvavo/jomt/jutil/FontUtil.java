package net.dalvavo.jomt.jutil;

import java.awt.Font;

/**
 * Font measures under the name that the label views use.
 */
public class FontUtil {

    private FontUtil() {
    }

    /**
     * The width of the text in the font, as the diagram draws it: that of its widest line.
     */
    public static double stringWidth(Font font, String text) {
        return TextMetrics.stringWidth(font, text);
    }
}
