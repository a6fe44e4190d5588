package net.dalvavo.jmodel;

import app.diagram.view.ArrowFigure;
import app.diagram.view.IconHandle;
import app.diagram.view.LineStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.IStyleMapOwner;
import net.dalvavo.golf.widget.Insets;
import net.dalvavo.golf.widget.Pen;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetStyle;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Reads and writes the style entries of a presentation's style map, and makes the colours,
 * strokes and styles that the figures draw with from them. Colours are kept as "#rrggbb" or
 * "#rrggbbaa"; a missing entry gives the default named with each key.
 */
public class ViewStyles {

    /** The fill colour; white by default. */
    public static final String FILL_COLOR = "fill_color";
    /** The line colour; black by default. */
    public static final String LINE_COLOR = "line_color";
    /** The text colour; the presentation's font colour by default. */
    public static final String FONT_COLOR = "font_color";
    /** "true" unless the shape is drawn without its fill. */
    public static final String IS_FILLED = "isfilled.color";
    /** The line width in points; 1 by default. */
    public static final String LINE_WIDTH = "line.width";
    /** The line type: "line", "dash1", "dash2" or "railway" (app.diagram.view.LineStyle). */
    public static final String LINE_TYPE = "line.type";
    /** The shape of a node: "rectangle" by default, or "oval". */
    public static final String SHAPE = "shape";
    /** The corners of a box: "square" by default, or "round". */
    public static final String CORNER = "corner";
    /** The border of a text: "border_none" by default, or "border_line". */
    public static final String BORDER = "border";
    /** The pen of a free line: "pen" by default, or "highlighter". */
    public static final String PEN_TYPE = "pen.type";
    /** The alignment of a text: 0 left (default), 1 centre, 2 right. */
    public static final String TEXT_ALIGN = "text.align";
    /** The decoration at the start of a line (0 none, 1 arrow, 2 triangle, 3 diamond). */
    public static final String START_DECORATION = "line.start.decoration";
    /** The decoration at the end of a line (0 none, 1 arrow, 2 triangle, 3 diamond). */
    public static final String END_DECORATION = "line.end.decoration";
    /** The side of its owner a line is anchored at. */
    public static final String ANCHOR = "line.anchor";
    /** "true" while a shape is the active one of its kind. */
    public static final String ACTIVE = "active";
    /** The drawing layer; 0 by default. */
    public static final String LAYER = "layer";
    /** The padding around a text: "top,left,bottom,right"; 2 all round by default. */
    public static final String PADDING = "padding";

    /**
     * The entry under key, or null when there is none.
     */
    public static String getString(IStyleMapOwner owner, String key) {
        return owner.getStyleMap().get(key);
    }

    /**
     * The entry under key as a whole number, 0 when there is none or it does not decode as one.
     */
    public static int getInt(IStyleMapOwner owner, String key) {
        return getInt(owner, key, 0);
    }

    public static void setString(IStyleMapOwner owner, String key, String value) {
        owner.getStyleMap().put(key, value);
    }

    /**
     * The entry under key as a flag; false when there is none.
     */
    public static boolean getBoolean(IStyleMapOwner owner, String key) {
        // Any value other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(getString(owner, key));
    }

    /**
     * The entry under key as a flag; true when there is none.
     */
    public static boolean isFilled(IStyleMapOwner owner, String key) {
        String value = getString(owner, key);
        // Only a missing entry defaults to true; a present value that is not "true" reads as
        // false.
        return value == null || Boolean.parseBoolean(value);
    }

    /**
     * Whether the shape is filled.
     */
    public static boolean isFilled(Presentation presentation) {
        return isFilled(presentation, IS_FILLED);
    }

    private static String getString(IStyleMapOwner owner, String key, String defaultValue) {
        String value = getString(owner, key);
        return value == null ? defaultValue : value;
    }

    /**
     * The entry under key as a whole number, or defaultValue when there is none or it does not
     * decode as one ("2.5", "thick").
     */
    private static int getInt(IStyleMapOwner owner, String key, int defaultValue) {
        return wholeNumber(getString(owner, key), defaultValue);
    }

    /**
     * The value as a whole number, or defaultValue when there is none or it does not decode as
     * one ("2.5", "thick").
     */
    private static int wholeNumber(String value, int defaultValue) {
        try {
            // Surrounding spaces are tolerated, so " 3 " reads as 3.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The colour under key, or defaultColor when there is none or it does not decode as one
     * ("#zz0000").
     */
    private static Color getAwtColor(IStyleMapOwner owner, String key, Color defaultColor) {
        String value = getString(owner, key);
        // A value without a leading "#" is not read as a colour and gives the default.
        if (value == null || !value.startsWith("#")) {
            return defaultColor;
        }
        long rgba;
        try {
            // The value is parsed as a long because eight hex digits such as "ffffffff" exceed the
            // int range.
            rgba = Long.parseLong(value.substring(1), 16);
        } catch (NumberFormatException e) {
            return defaultColor;
        }
        if (value.length() > 7) {
            // More than six digits are read as rrggbbaa. For example, "#ff000080" is red at alpha
            // 128.
            return new Color((int) (rgba >> 24) & 0xff, (int) (rgba >> 16) & 0xff, (int) (rgba >> 8) & 0xff,
                    (int) rgba & 0xff);
        }
        // Six digits are read as rrggbb with full alpha. For example, "#ff0000" is opaque red.
        return new Color((int) rgba);
    }

    // Colours.

    /**
     * The fill colour.
     */
    public static WidgetColor getFillColor(Presentation presentation) {
        return new WidgetColor(getAwtColor(presentation, FILL_COLOR, Color.WHITE));
    }

    /**
     * The line colour.
     */
    public static WidgetColor getLineColor(Presentation presentation) {
        return new WidgetColor(getAwtColor(presentation, LINE_COLOR, Color.BLACK));
    }

    /**
     * The text colour.
     */
    public static WidgetColor getTextColor(Presentation presentation) {
        return new WidgetColor(getAwtColor(presentation, FONT_COLOR, presentation.getFontColor()));
    }

    // Pens and strokes.

    /**
     * The width of the lines, in points, a whole number as {@link LineStyle#getLineWidth} reads
     * it; 1 when none is set.
     */
    public static float getPenWidth(Presentation presentation) {
        // The width is a whole number widened to float, so a stored "2.5" falls back to 1, not
        // 2.5.
        return getInt(presentation, LINE_WIDTH, 1);
    }

    /**
     * The dash pattern of the line type, or null for a solid line.
     */
    public static float[] getDashStyle(Presentation presentation) {
        return ArrowFigure.dashesOf(getLineStyle(presentation));
    }

    /**
     * The stroke of the lines: the width and the dash pattern.
     */
    public static Stroke getStroke(Presentation presentation) {
        float[] dash = getDashStyle(presentation);
        // The width must not be negative, since BasicStroke throws IllegalArgumentException for
        // one. A null dash array draws a solid line.
        return new BasicStroke(getPenWidth(presentation), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash,
                0f);
    }

    /**
     * The pen of the lines: the line colour and the stroke.
     */
    public static Pen getLinePen(Presentation presentation) {
        // The cast holds because getStroke always builds a BasicStroke.
        return new Pen(getLineColor(presentation).getColor(), (BasicStroke) getStroke(presentation));
    }

    /**
     * The pen of the text: the text colour, one point wide.
     */
    public static Pen getTextPen(Presentation presentation) {
        return new Pen(getTextColor(presentation).getColor(), 1f);
    }

    /**
     * The line type as a code: 0 solid, 1 short dashes, 2 long dashes, 3 railway.
     */
    public static int getLineStyle(Presentation presentation) {
        // Any unknown type, like a missing one, reads as solid (0).
        String type = getString(presentation, LINE_TYPE, "line");
        if ("dash1".equals(type)) {
            return 1;
        } else if ("dash2".equals(type)) {
            return 2;
        } else if ("railway".equals(type)) {
            return 3;
        }
        return 0;
    }

    public static String getPenType(Presentation presentation) {
        return getString(presentation, PEN_TYPE, "pen");
    }

    // Whole styles.

    /**
     * The font, text, line and fill colours together.
     */
    public static WidgetStyle getStyle(Presentation presentation) {
        return new WidgetStyle(presentation.getFont(), getTextColor(presentation), getLineColor(presentation),
                getFillColor(presentation));
    }

    /**
     * The style of the name: as getStyle in the name font.
     */
    public static WidgetStyle getNameStyle(LabelPresentation presentation) {
        return new WidgetStyle(presentation.getNameFont(), getTextColor(presentation), getLineColor(presentation),
                getFillColor(presentation));
    }

    /**
     * The style of a member or other element shown in the presentation: as getStyle, in italics
     * for an abstract member.
     */
    public static WidgetStyle getElementTextStyle(Presentation presentation, Element element) {
        Font font = presentation.getFont();
        if (element instanceof org.eclipse.uml2.uml.Feature && element instanceof org.eclipse.uml2.uml.BehavioralFeature
                && ((org.eclipse.uml2.uml.BehavioralFeature) element).isAbstract()) {
            // The OR keeps any bold style of the base font and adds italics.
            font = font.deriveFont(font.getStyle() | Font.ITALIC);
        }
        return new WidgetStyle(font, getTextColor(presentation), getLineColor(presentation),
                getFillColor(presentation));
    }

    /**
     * The text colour of the role label that shows the slot at one end of a link: the label at the
     * slot's place among the link's slots, or the link's own colour when it has no such label.
     */
    public static WidgetColor getSlotStyle(PathPresentation presentation, Slot slot) {
        // The index is -1 when the slot is null or has no owning instance. An index past the role
        // labels also falls back to the link's colour.
        int end = slot == null || slot.getOwningInstance() == null ? -1
                : slot.getOwningInstance().getSlots().indexOf(slot);
        List<LabelPresentation> labels = presentation.getRoleLabels();
        return getTextColor(end >= 0 && end < labels.size() ? labels.get(end) : presentation);
    }

    // Shapes.

    public static String getShapeStyle(RectPresentation presentation) {
        return getString(presentation, SHAPE, "rectangle");
    }

    /**
     * The shape as a code: 0 rectangle, 1 oval.
     */
    public static byte getShapeStyle(LabelPresentation presentation) {
        // Any shape other than "oval" gives 0.
        return (byte) ("oval".equals(getString(presentation, SHAPE, "rectangle")) ? 1 : 0);
    }

    public static String getCornerStyle(Presentation presentation) {
        return getString(presentation, CORNER, "square");
    }

    public static String getBorderStyle(Presentation presentation) {
        return getString(presentation, BORDER, "border_none");
    }

    public static boolean hasBorder(Presentation presentation) {
        return !"border_none".equals(getBorderStyle(presentation));
    }

    public static boolean isActive(Presentation presentation) {
        return getBoolean(presentation, ACTIVE);
    }

    public static int getLayer(Presentation presentation) {
        return getInt(presentation, LAYER, 0);
    }

    public static int getTextAlign(Presentation presentation) {
        return getInt(presentation, TEXT_ALIGN, 0);
    }

    /**
     * The fill as a code: 0 none, 1 filled.
     */
    public static byte getFill(Presentation presentation) {
        return (byte) (isFilled(presentation) ? 1 : 0);
    }

    /**
     * The style of an object node's icon: the width of its lines, which the icon views take as
     * their style byte (ActorIconView.setStyle(byte width)).
     */
    public static byte getIconStyle(Presentation presentation) {
        // The cast to byte wraps widths above 127. For example, 200 gives -56.
        return (byte) getPenWidth(presentation);
    }

    /**
     * The padding around the text: 2 on each side where the value gives no four numbers ("wide",
     * "2,2"), and on a side whose number does not decode.
     */
    public static Insets getPadding(Presentation presentation) {
        String value = getString(presentation, PADDING);
        // Parts beyond the fourth are ignored, so "1,2,3,4,5" uses the first four.
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length < 4) {
            return new Insets(2, 2, 2, 2);
        }
        return new Insets(wholeNumber(parts[0], 2), wholeNumber(parts[1], 2), wholeNumber(parts[2], 2),
                wholeNumber(parts[3], 2));
    }

    /**
     * Where the name label of a relation goes: the location of its name label, otherwise the
     * middle of the line.
     */
    public static Point2 getLabelPosition(Presentation presentation) {
        // Binary relations take their own name position, even when they have a name label.
        if (presentation instanceof BinaryRelationPresentation) {
            return ((BinaryRelationPresentation) presentation).getNamePosition();
        }
        return presentation.getNameLabel() != null ? presentation.getNameLabel().getLocation()
                : new Point2(presentation.getBounds().getCenterX(), presentation.getBounds().getCenterY());
    }

    // Line ends.

    /**
     * The decoration at the start of a relation's line, which its view's setLineOffset(0, kind)
     * takes: an open arrow when the arrow type (LineStyle.LINE_ARROW_TYPE) names the start or both
     * ends, otherwise none.
     */
    public static int getSourceArrow(Presentation presentation) {
        String type = LineStyle.getLineArrowType(presentation);
        // Both START_ARROW and BOTH_ARROW put an open arrow at the start; every other arrow type
        // gives none.
        return LineStyle.START_ARROW.equals(type) || LineStyle.BOTH_ARROW.equals(type) ? ArrowFigure.END_OPEN_ARROW
                : ArrowFigure.END_NONE;
    }

    /**
     * The decoration at the end of a relation's line: an open arrow when the arrow type names the
     * end or both ends, otherwise none.
     */
    public static int getTargetArrow(Presentation presentation) {
        String type = LineStyle.getLineArrowType(presentation);
        // Both END_ARROW and BOTH_ARROW put an open arrow at the end; every other arrow type gives
        // none.
        return LineStyle.END_ARROW.equals(type) || LineStyle.BOTH_ARROW.equals(type) ? ArrowFigure.END_OPEN_ARROW
                : ArrowFigure.END_NONE;
    }

    public static int getSourceDecoration(Presentation presentation) {
        return getInt(presentation, START_DECORATION, 0);
    }

    public static int getTargetDecoration(Presentation presentation) {
        return getInt(presentation, END_DECORATION, 0);
    }

    public static int getAnchor(Presentation presentation) {
        return getInt(presentation, ANCHOR, 0);
    }

    // Icons.

    /**
     * The icon of the first applied stereotype that has a loadable one, or null.
     */
    public static IconHandle getIcon(Presentation presentation) {
        if (presentation.getModelElement() != null) {
            // Stereotypes are tried in the order they are applied, and the first one with an icon
            // wins.
            for (Stereotype stereotype : presentation.getModelElement().getAppliedStereotypes()) {
                IconHandle icon = StereotypeIcons.getIcon(stereotype);
                if (icon != null) {
                    return icon;
                }
            }
        }
        return null;
    }
}
