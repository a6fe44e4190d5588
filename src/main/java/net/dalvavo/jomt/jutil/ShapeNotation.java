package net.dalvavo.jomt.jutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalvavo.golf.geom2D.Point2;

/**
 * A parsed shape notation: the text that describes how a label presentation is drawn, as one
 * shape, an optional label position and numbered segments, every point given as fractions of
 * the presentation's box ("0.5,1" is the middle of the bottom edge).
 *
 * <p>Statements are separated by ";" or line breaks; keywords ignore case:
 * <ul>
 * <li>the shape, first: {@code box P1 P2}, {@code roundrect P1 P2 ARC} or
 * {@code polyline P1 P2 ...}, each with an optional {@code style=N};</li>
 * <li>{@code label C W}: the label centred on C, at most 2 * W.x of the box width wide;</li>
 * <li>segments, numbered from 1 in their order: {@code rect P1 P2 ARC}, {@code polygon P1 P2 ...}
 * and {@code text P size=N "the text"}, each with an optional {@code style=N}.</li>
 * </ul>
 * P1 and P2 are the top-left and bottom-right corners, ARC the arc width and height. Example:
 * {@code box 0,0 1,1; text 0.5,0.2 size=10 style=1 "<<signal>>"}.
 */
public class ShapeNotation {

    /**
     * A quoted token keeps its spaces and lands in group 1. Any other run of non-space characters
     * lands in group 2.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /**
     * Only "x,y" without spaces matches. A malformed number such as "1.2.3" still matches, then
     * fails in parseDouble and refuses the statement.
     */
    private static final Pattern POINT = Pattern.compile("(-?[0-9.]+),(-?[0-9.]+)");
    private static final byte DEFAULT_STYLE = 1;
    private static final int DEFAULT_FONT_SIZE = 12;

    private static final String BOX = "box";
    private static final String ROUND_RECT = "roundrect";
    private static final String POLYLINE = "polyline";
    private static final String RECT = "rect";
    private static final String POLYGON = "polygon";
    private static final String TEXT = "text";

    /**
     * One statement: its kind, points, style, font size and text.
     */
    private static final class Part {
        private String kind;
        private final List<Point2> points = new ArrayList<Point2>();
        private byte style = DEFAULT_STYLE;
        private int fontSize = DEFAULT_FONT_SIZE;
        private String text = "";
    }

    /**
     * The notations that the views name instead of writing them: the hourglass of an accept time
     * event action and the crossed circle of a flow final node, each with its label below.
     */
    private static final Map<String, String> NAMED = new HashMap<String, String>();

    static {
        NAMED.put("accept_time_event", "polyline 0,0 1,0 0,1 1,1");
        NAMED.put("flow_final_node",
                "roundrect 0,0 1,1 1,1; polygon 0.146,0.146 0.854,0.854; polygon 0.854,0.146 0.146,0.854");
    }

    private Part shape;
    private Point2[] labelPoints;
    private final List<Part> segments = new ArrayList<Part>();

    private ShapeNotation() {
    }

    /**
     * The notation of text, or of the named notation that text names; null when text is null,
     * has no shape first, or is malformed.
     */
    public static ShapeNotation parse(String text) {
        if (text == null) {
            return null;
        }
        // Only an exact match, case included, names a notation. Its text is then parsed like any
        // other.
        if (NAMED.containsKey(text)) {
            text = NAMED.get(text);
        }
        ShapeNotation notation = new ShapeNotation();
        // Semicolons and all three line-break forms end a statement, so one text may mix them.
        for (String statement : text.split(";|\r\n|\r|\n")) {
            if (statement.trim().isEmpty()) {
                continue;
            }
            Part part = parsePart(statement);
            if (part == null) {
                // One bad statement refuses the whole notation; the statement is not simply
                // dropped.
                return null;
            }
            if (notation.shape == null) {
                // The first non-blank statement must be the shape; a label or segment before it
                // refuses the notation.
                if (!isShapeKind(part.kind) || !hasPointCount(part)) {
                    return null;
                }
                notation.shape = part;
            } else if ("label".equals(part.kind)) {
                // A second label statement refuses the notation, as does a label with other than
                // two points.
                if (part.points.size() != 2 || notation.labelPoints != null) {
                    return null;
                }
                notation.labelPoints = part.points.toArray(new Point2[2]);
            } else if (isSegmentKind(part.kind) && hasPointCount(part)) {
                notation.segments.add(part);
            } else {
                return null;
            }
        }
        // A text of only blank statements has no shape and gives null.
        return notation.shape == null ? null : notation;
    }

    private static Part parsePart(String statement) {
        Matcher tokens = TOKEN.matcher(statement);
        Part part = new Part();
        try {
            while (tokens.find()) {
                if (tokens.group(1) != null) {
                    // A quoted token may stand anywhere, even before the kind. A later one
                    // replaces an earlier one, so only the last text is kept.
                    part.text = tokens.group(1);
                    continue;
                }
                String token = tokens.group(2);
                String lower = token.toLowerCase(Locale.ROOT);
                Matcher point = POINT.matcher(token);
                if (part.kind == null) {
                    // The first unquoted token is the kind, lower-cased so that keywords ignore
                    // case; whether it is known is checked in parse.
                    part.kind = lower;
                } else if (point.matches()) {
                    part.points.add(new Point2(Double.parseDouble(point.group(1)),
                            Double.parseDouble(point.group(2))));
                } else if (lower.startsWith("style=")) {
                    // A style outside the byte range of -128 to 127 throws NumberFormatException,
                    // which refuses the statement.
                    part.style = Byte.parseByte(token.substring(6));
                } else if (lower.startsWith("size=")) {
                    part.fontSize = Integer.parseInt(token.substring(5));
                } else {
                    // Any other word after the kind refuses the statement.
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return part.kind == null ? null : part;
    }

    private static boolean isShapeKind(String kind) {
        return BOX.equals(kind) || ROUND_RECT.equals(kind) || POLYLINE.equals(kind);
    }

    private static boolean isSegmentKind(String kind) {
        return RECT.equals(kind) || POLYGON.equals(kind) || TEXT.equals(kind);
    }

    /**
     * True when the statement has as many points as its kind needs: 2 for a box, 3 for a round
     * rectangle or a rectangle segment, 1 for a text and at least 2 for the others.
     */
    private static boolean hasPointCount(Part part) {
        int count = part.points.size();
        if (BOX.equals(part.kind)) {
            return count == 2;
        } else if (ROUND_RECT.equals(part.kind) || RECT.equals(part.kind)) {
            return count == 3;
        } else if (TEXT.equals(part.kind)) {
            return count == 1;
        }
        return count >= 2;
    }

    /**
     * shape is never null here, since parse returns null for any text without a shape.
     */
    public boolean isBoxShape() {
        return BOX.equals(shape.kind);
    }

    public boolean isRoundRectShape() {
        return ROUND_RECT.equals(shape.kind);
    }

    public boolean isPolylineShape() {
        return POLYLINE.equals(shape.kind);
    }

    /**
     * The points of the shape, as copies.
     */
    public Point2[] getShapePoints() {
        // Copies, so a caller that changes a point cannot alter the parsed notation.
        return copy(shape.points);
    }

    public byte getShapeStyle() {
        return shape.style;
    }

    public boolean hasLabelPosition() {
        return labelPoints != null;
    }

    /**
     * The label's centre and, as x, half its allowed width; null without a label position.
     */
    public Point2[] getLabelPoints() {
        // The first point is the centre; the second point's x is the half width, as in "label C
        // W".
        return labelPoints == null ? null : copy(Arrays.asList(labelPoints));
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public boolean isRectSegment(int number) {
        return RECT.equals(segment(number).kind);
    }

    public boolean isPolygonSegment(int number) {
        return POLYGON.equals(segment(number).kind);
    }

    public boolean isTextSegment(int number) {
        return TEXT.equals(segment(number).kind);
    }

    /**
     * The points of segment number (from 1), as copies.
     */
    public Point2[] getSegmentPoints(int number) {
        return copy(segment(number).points);
    }

    public byte getSegmentStyle(int number) {
        return segment(number).style;
    }

    public int getFontSize(int number) {
        return segment(number).fontSize;
    }

    public String getSegmentText(int number) {
        return segment(number).text;
    }

    private Part segment(int number) {
        // Numbers start at 1; 0, or a number above getSegmentCount(), throws
        // IndexOutOfBoundsException.
        return segments.get(number - 1);
    }

    private static Point2[] copy(List<Point2> points) {
        Point2[] copies = new Point2[points.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = new Point2(points.get(i));
        }
        return copies;
    }
}
