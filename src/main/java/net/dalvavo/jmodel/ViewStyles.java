package net.dalvavo.jmodel;

import app.diagram.view.IconHandle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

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
    public static final String FILL_COLOR = "fill.color";
    /** The line colour; black by default. */
    public static final String LINE_COLOR = "line.color";
    /** The text colour; the presentation's font colour by default. */
    public static final String FONT_COLOR = "font.color";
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
    /** The offset of a line's start from its node's edge centre. */
    public static final String START_OFFSET = "line.start.offset";
    /** The offset of a line's end from its node's edge centre. */
    public static final String END_OFFSET = "line.end.offset";
    /** The arrow kind at the end of an edge; none by default. */
    public static final String END_ARROW = "line.end.arrow";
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
     * The entry under key as a whole number, 0 when there is none.
     */
    public static int getInt(IStyleMapOwner owner, String key) {
        String value = getString(owner, key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static void setString(IStyleMapOwner owner, String key, String value) {
        owner.getStyleMap().put(key, value);
    }

    /**
     * The entry under key as a flag; false when there is none.
     */
    public static boolean getBoolean(IStyleMapOwner owner, String key) {
        return Boolean.parseBoolean(getString(owner, key));
    }

    /**
     * As getBoolean.
     */
    public static boolean getFlag(IStyleMapOwner owner, String key) {
        return getBoolean(owner, key);
    }

    /**
     * The entry under key as a flag; true when there is none.
     */
    public static boolean isFilled(IStyleMapOwner owner, String key) {
        String value = getString(owner, key);
        return value == null || Boolean.parseBoolean(value);
    }

    /**
     * Whether the shape is filled.
     */
    public static boolean isFilled(Presentation presentation) {
        return isFilled(presentation, IS_FILLED);
    }

    public static boolean getFillFlag(Presentation presentation) {
        return isFilled(presentation);
    }

    private static String getString(IStyleMapOwner owner, String key, String defaultValue) {
        String value = getString(owner, key);
        return value == null ? defaultValue : value;
    }

    private static int getInt(IStyleMapOwner owner, String key, int defaultValue) {
        String value = getString(owner, key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * The colour under key, or defaultColor when there is none.
     */
    private static Color getAwtColor(IStyleMapOwner owner, String key, Color defaultColor) {
        String value = getString(owner, key);
        if (value == null || !value.startsWith("#")) {
            return defaultColor;
        }
        long rgba = Long.parseLong(value.substring(1), 16);
        if (value.length() > 7) {
            return new Color((int) (rgba >> 24) & 0xff, (int) (rgba >> 16) & 0xff, (int) (rgba >> 8) & 0xff,
                    (int) rgba & 0xff);
        }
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
     * As getFillColor.
     */
    public static WidgetColor getFillPaint(Presentation presentation) {
        return getFillColor(presentation);
    }

    /**
     * As getFillColor.
     */
    public static WidgetColor getColor(Presentation presentation) {
        return getFillColor(presentation);
    }

    /**
     * As getFillColor.
     */
    public static WidgetColor colorOf(Presentation presentation) {
        return getFillColor(presentation);
    }

    /**
     * The line colour.
     */
    public static WidgetColor getLineColor(Presentation presentation) {
        return new WidgetColor(getAwtColor(presentation, LINE_COLOR, Color.BLACK));
    }

    /**
     * As getLineColor.
     */
    public static WidgetColor lineColorOf(Presentation presentation) {
        return getLineColor(presentation);
    }

    /**
     * As getLineColor.
     */
    public static WidgetColor lineStyleOf(Presentation presentation) {
        return getLineColor(presentation);
    }

    /**
     * As getLineColor.
     */
    public static WidgetColor borderStyleOf(Presentation presentation) {
        return getLineColor(presentation);
    }

    /**
     * As getLineColor.
     */
    public static WidgetColor getFrameColor(Presentation presentation) {
        return getLineColor(presentation);
    }

    /**
     * As getLineColor.
     */
    public static WidgetColor getTrimStyle(Presentation presentation) {
        return getLineColor(presentation);
    }

    /**
     * The text colour.
     */
    public static WidgetColor getTextColor(Presentation presentation) {
        return new WidgetColor(getAwtColor(presentation, FONT_COLOR, presentation.getFontColor()));
    }

    /**
     * As getTextColor.
     */
    public static WidgetColor getFontColor(Presentation presentation) {
        return getTextColor(presentation);
    }

    /**
     * As getTextColor.
     */
    public static WidgetColor getNamePaint(Presentation presentation) {
        return getTextColor(presentation);
    }

    /**
     * The text colour of a relation's name.
     */
    public static WidgetColor getNameStyle(PathPresentation presentation) {
        return getTextColor(presentation);
    }

    // Pens and strokes.

    /**
     * The width of the lines, in points; 1 when none is set.
     */
    public static float getPenWidth(Presentation presentation) {
        String value = getString(presentation, LINE_WIDTH);
        return value == null ? 1f : Float.parseFloat(value.trim());
    }

    /**
     * The dash pattern of the line type, or null for a solid line.
     */
    public static float[] getDashStyle(Presentation presentation) {
        String type = getString(presentation, LINE_TYPE, "line");
        if ("dash1".equals(type)) {
            return new float[] {4f, 4f};
        } else if ("dash2".equals(type)) {
            return new float[] {8f, 4f, 2f, 4f};
        }
        return null;
    }

    /**
     * The stroke of the lines: the width and the dash pattern.
     */
    public static Stroke getStroke(Presentation presentation) {
        float[] dash = getDashStyle(presentation);
        return new BasicStroke(getPenWidth(presentation), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash,
                0f);
    }

    /**
     * As getStroke.
     */
    public static Stroke getBorderStroke(Presentation presentation) {
        return getStroke(presentation);
    }

    /**
     * The pen of the lines: the line colour and the stroke.
     */
    public static Pen getLinePen(Presentation presentation) {
        return new Pen(getLineColor(presentation).getColor(), (BasicStroke) getStroke(presentation));
    }

    /**
     * The pen of the text: the text colour, one point wide.
     */
    public static Pen getTextPen(Presentation presentation) {
        return new Pen(getTextColor(presentation).getColor(), 1f);
    }

    /**
     * The line type as a code: 0 solid, 1 dashed, 2 dash-dotted, 3 railway.
     */
    public static int getLineStyle(Presentation presentation) {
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

    /**
     * The style of a message's arrow line.
     */
    public static WidgetStyle getLineStyle(CommunicationMessagePresentation presentation) {
        return getStyle(presentation);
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
     * As getNameStyle.
     */
    public static WidgetStyle nameStyleOf(LabelPresentation presentation) {
        return getNameStyle(presentation);
    }

    /**
     * As getStyle.
     */
    public static WidgetStyle getLabelStyle(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * As getStyle.
     */
    public static WidgetStyle getTextStyle(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * As getStyle.
     */
    public static WidgetStyle styleOf(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * As getStyle.
     */
    public static WidgetStyle getAppearance(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * As getStyle.
     */
    public static WidgetStyle getLabelDecoration(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * As getStyle.
     */
    public static WidgetStyle getFillStyle(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * The style of a member or other element shown in the presentation: as getStyle, in italics
     * for an abstract member.
     */
    public static WidgetStyle getElementTextStyle(Presentation presentation, Element element) {
        Font font = presentation.getFont();
        if (element instanceof org.eclipse.uml2.uml.Feature && element instanceof org.eclipse.uml2.uml.BehavioralFeature
                && ((org.eclipse.uml2.uml.BehavioralFeature) element).isAbstract()) {
            font = font.deriveFont(font.getStyle() | Font.ITALIC);
        }
        return new WidgetStyle(font, getTextColor(presentation), getLineColor(presentation),
                getFillColor(presentation));
    }

    /**
     * As getElementTextStyle.
     */
    public static WidgetStyle memberStyleOf(Presentation presentation, Element element) {
        return getElementTextStyle(presentation, element);
    }

    /**
     * As getElementTextStyle, for the end of an association.
     */
    public static WidgetStyle getEndStyle(Presentation presentation, Element end) {
        return getElementTextStyle(presentation, end);
    }

    /**
     * As getElementTextStyle, for a slot.
     */
    public static WidgetStyle getSlotStyle(LabelPresentation presentation, Slot slot) {
        return getElementTextStyle(presentation, slot);
    }

    /**
     * The text colour of the slot at one end of a link.
     */
    public static WidgetColor getSlotStyle(PathPresentation presentation, Slot slot) {
        return getTextColor(presentation);
    }

    // Shapes.

    public static String getShapeStyle(RectPresentation presentation) {
        return getString(presentation, SHAPE, "rectangle");
    }

    /**
     * The shape as a code: 0 rectangle, 1 oval.
     */
    public static byte getShapeStyle(LabelPresentation presentation) {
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
     * As getFill.
     */
    public static int getFillMode(Presentation presentation) {
        return getFill(presentation);
    }

    /**
     * The style code of an object node's icon: as getLineStyle.
     */
    public static int getIconStyle(Presentation presentation) {
        return getLineStyle(presentation);
    }

    /**
     * The padding around the text.
     */
    public static Insets getPadding(Presentation presentation) {
        String value = getString(presentation, PADDING);
        if (value == null) {
            return new Insets(2, 2, 2, 2);
        }
        String[] parts = value.split(",");
        return new Insets(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
    }

    /**
     * As getPadding.
     */
    public static Insets getLabelPadding(Presentation presentation) {
        return getPadding(presentation);
    }

    /**
     * The style of the body shape: as getStyle (the figure's setBounds(WidgetStyle) takes its
     * colours, not a place).
     */
    public static WidgetStyle getBodyStyle(Presentation presentation) {
        return getStyle(presentation);
    }

    /**
     * As getBodyStyle.
     */
    public static WidgetStyle getFigureStyle(Presentation presentation) {
        return getBodyStyle(presentation);
    }

    /**
     * As getBodyStyle.
     */
    public static WidgetStyle getFrameDecoration(Presentation presentation) {
        return getBodyStyle(presentation);
    }

    /**
     * Where the name label of a relation goes: the location of its name label, otherwise the
     * middle of the line.
     */
    public static Point2 getLabelPosition(Presentation presentation) {
        if (presentation instanceof BinaryRelationPresentation) {
            return ((BinaryRelationPresentation) presentation).getNamePosition();
        }
        return presentation.getNameLabel() != null ? presentation.getNameLabel().getLocation()
                : new Point2(presentation.getBounds().getCenterX(), presentation.getBounds().getCenterY());
    }

    // Line ends.

    public static int getStartOffset(Presentation presentation) {
        return getInt(presentation, START_OFFSET, 0);
    }

    public static int getEndOffset(Presentation presentation) {
        return getInt(presentation, END_OFFSET, 0);
    }

    /**
     * As getStartOffset.
     */
    public static int getSourceOffset(Presentation presentation) {
        return getStartOffset(presentation);
    }

    /**
     * As getEndOffset.
     */
    public static int getTargetOffset(Presentation presentation) {
        return getEndOffset(presentation);
    }

    /**
     * As getStartOffset.
     */
    public static int getSourceArrow(Presentation presentation) {
        return getStartOffset(presentation);
    }

    /**
     * As getEndOffset.
     */
    public static int getTargetArrow(Presentation presentation) {
        return getEndOffset(presentation);
    }

    /**
     * The arrow kind at the end, or null when the style names none.
     */
    public static String getTargetArrowKind(Presentation presentation) {
        return getString(presentation, END_ARROW);
    }

    /**
     * As getTargetArrowKind.
     */
    public static String getEndAnchor(Presentation presentation) {
        return getTargetArrowKind(presentation);
    }

    /**
     * As getTargetArrowKind.
     */
    public static String getTarget(Presentation presentation) {
        return getTargetArrowKind(presentation);
    }

    /**
     * As getTargetArrowKind.
     */
    public static String getTargetEnd(Presentation presentation) {
        return getTargetArrowKind(presentation);
    }

    public static int getSourceDecoration(Presentation presentation) {
        return getInt(presentation, START_DECORATION, 0);
    }

    public static int getTargetDecoration(Presentation presentation) {
        return getInt(presentation, END_DECORATION, 0);
    }

    /**
     * As getSourceDecoration.
     */
    public static int getStartStyle(Presentation presentation) {
        return getSourceDecoration(presentation);
    }

    /**
     * As getTargetDecoration.
     */
    public static int getEndStyle(Presentation presentation) {
        return getTargetDecoration(presentation);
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
