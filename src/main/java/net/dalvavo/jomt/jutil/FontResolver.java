package net.dalvavo.jomt.jutil;

import java.awt.Font;

import net.dalvavo.jmodel.Presentation;

/**
 * Chooses the font that a presentation's name is drawn in.
 */
public class FontResolver {

    /**
     * The presentation's font, in bold when the bold setting is "true" (case ignored).
     */
    public static Font resolveFont(Presentation presentation, String boldSetting) {
        Font font = presentation.getFont();
        // Any setting other than "true" (null included) keeps the font. Bold is added to the style
        // already there, so italic stays.
        return Boolean.parseBoolean(boldSetting) ? font.deriveFont(font.getStyle() | Font.BOLD) : font;
    }
}
