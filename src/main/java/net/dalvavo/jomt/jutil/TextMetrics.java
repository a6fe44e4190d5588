package net.dalvavo.jomt.jutil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.dalvavo.jmodel.ClassifierPresentation;

/**
 * Measures text with the real metrics of its font, as the diagram draws it (anti-aliased). Text
 * may hold several lines, separated by line breaks: its width is that of its widest line and its
 * height is the line height times the number of lines.
 */
public class TextMetrics {

    /**
     * The font that text without a font of its own is measured in.
     */
    public static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    /**
     * One shared context, used only inside the synchronized getFontMetrics, with the hints that
     * make the metrics match anti-aliased drawing.
     */
    private static final Graphics2D graphics = createGraphics();

    private static Graphics2D createGraphics() {
        // A 1 x 1 image is enough, since only its graphics are used, and only for measuring.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // With fractional metrics, widths keep their fractions of a pixel and are not rounded per
        // character.
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g;
    }

    /**
     * The metrics of the font, or of the default font when font is null.
     */
    public static synchronized FontMetrics getFontMetrics(Font font) {
        return graphics.getFontMetrics(font == null ? DEFAULT_FONT : font);
    }

    /**
     * The width of the widest line of text; 0 for null or empty text.
     */
    public static double getWidth(Font font, String text) {
        if (text == null || text.isEmpty()) {
            // Empty text is 0 wide but still one line high in getHeight.
            return 0;
        }
        FontMetrics metrics = getFontMetrics(font);
        double width = 0;
        for (String line : lines(text)) {
            // Each line is measured on its own, so the line breaks themselves add no width.
            width = Math.max(width, metrics.getStringBounds(line, null).getWidth());
        }
        return width;
    }

    /**
     * The height of the lines of text: one line for null or empty text.
     */
    public static double getHeight(Font font, String text) {
        int count = text == null || text.isEmpty() ? 1 : lines(text).length;
        return (double) getFontMetrics(font).getHeight() * count;
    }

    /**
     * The font of a member of the classifier: the classifier's font, in italics for an abstract
     * member.
     */
    public static Font getMemberFont(ClassifierPresentation presentation, boolean isAbstract) {
        // A presentation without a font falls back to the default. Italic is added to the existing
        // style, so bold stays.
        Font font = presentation.getFont() == null ? DEFAULT_FONT : presentation.getFont();
        return isAbstract ? font.deriveFont(font.getStyle() | Font.ITALIC) : font;
    }

    private static String[] lines(String text) {
        // The limit -1 keeps trailing empty lines, e.g. "a\nb\n" counts 3 lines.
        return text.split("\r\n|\r|\n", -1);
    }
}
