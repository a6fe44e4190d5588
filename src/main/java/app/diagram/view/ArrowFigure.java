package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.PathSegment;
import net.dalvavo.golf.geom2D.Point2;

/**
 * A line through its points, drawn with its stroke (width and dash pattern) and colour. A closed
 * line is a polygon, filled when it has a fill. Each end of an open line can carry a decoration:
 * an arrow head, a triangle or a diamond.
 */
public class ArrowFigure extends ChildNode {

    /**
     * The index of the start of the line, for the end decorations.
     */
    public static final int START = 0;
    /**
     * The index of the end of the line, for the end decorations.
     */
    public static final int END = 1;

    /**
     * No decoration.
     */
    public static final int END_NONE = 0;
    /**
     * Two strokes, an open arrow head.
     */
    public static final int END_OPEN_ARROW = 1;
    /**
     * A hollow triangle, as a generalization ends.
     */
    public static final int END_TRIANGLE = 2;
    /**
     * A hollow diamond, as a shared aggregation ends.
     */
    public static final int END_DIAMOND = 3;
    /**
     * A filled diamond, as a composition ends.
     */
    public static final int END_FILLED_DIAMOND = 4;
    /**
     * A filled arrow head, as a synchronous call ends.
     */
    public static final int END_FILLED_ARROW = 14;
    /**
     * An open arrow head, as each end of a duration's measure line.
     */
    public static final int END_MEASURE = 15;
    /**
     * The ends of an association none of whose ends is navigable: no head, a hollow diamond and a
     * filled diamond.
     */
    public static final int END_UNNAVIGABLE = 6;
    /**
     * The diamonds of the unnavigable ends, drawn as END_DIAMOND and END_FILLED_DIAMOND;
     * END_UNNAVIGABLE itself draws no head.
     */
    public static final int END_UNNAVIGABLE_DIAMOND = 7;
    public static final int END_UNNAVIGABLE_FILLED_DIAMOND = 8;

    /**
     * The heads are drawn as their end decorations say.
     */
    public static final byte HEAD_AS_DECORATED = 0;
    /**
     * The closed heads are drawn hollow.
     */
    public static final byte HEAD_HOLLOW = 1;
    /**
     * The heads are drawn open, as two strokes, whatever their decoration.
     */
    public static final byte HEAD_OPEN = 2;

    private Point2[] points;
    /**
     * Empty rather than null, because getOutline and getElementCount read its length;
     * setPathSegments must not be given null.
     */
    private PathSegment[] pathSegments = new PathSegment[0];
    private boolean closed;
    private float[] dashPattern;
    /**
     * Indexed by START and END; any other end index throws ArrayIndexOutOfBoundsException.
     */
    private final int[] endDecorations = new int[2];
    private byte headStyle = HEAD_AS_DECORATED;
    private double arrowSize = 10;
    private int cornerRadius;
    private byte justification;
    private int widthMode;
    private byte spacing;
    /**
     * Pixels added on each side of the line for hit tests: a line of width 1 is hit within a band
     * 7 wide.
     */
    private int selectionMargin = 3;
    private int gap;
    private ArrowFigure hitShape;
    private int shapeStyle;

    public ArrowFigure() {
        this(new Point2[0]);
    }

    public ArrowFigure(Point2[] points) {
        setPoints(points);
    }

    /**
     * The points that the line passes through, in order: the array itself, so that a caller may
     * move them in place and set them again.
     */
    public Point2[] getPoints() {
        return points;
    }

    /**
     * Takes the array (not a copy) as the line's points and fits the bounds around them.
     */
    public void setPoints(Point2[] points) {
        this.points = points;
        // The bounds follow setPoints only, so points moved in place leave the bounds stale until
        // the array is set again.
        fitBounds();
    }

    /**
     * Takes the points of the list as the line's points.
     */
    public void setPoints(List<Point2> points) {
        setPoints(points.toArray(new Point2[0]));
    }

    /**
     * The segments that make up the path when it is drawn piece by piece (a line broken by jumps),
     * instead of through its points; empty when the path is its points.
     */
    public void setPathSegments(PathSegment[] pathSegments) {
        this.pathSegments = pathSegments;
    }

    public int getElementCount() {
        return pathSegments.length;
    }

    /**
     * The index-th segment of the path.
     */
    public Object getElement(int index) {
        return pathSegments[index];
    }

    /**
     * A closed line joins its last point to its first.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * The dash lengths, on and off in turn, in pixels; null for a solid line.
     */
    public float[] getDashStyle() {
        return dashPattern;
    }

    public void setDashStyle(float[] dashPattern) {
        this.dashPattern = dashPattern;
    }

    /**
     * Dashes the line with dashes and gaps of the given length; 0 makes it solid.
     */
    public void setDashPattern(int dashLength) {
        // Dash and gap are equal: 5 gives {5, 5}; a negative length gives a solid line, as 0 does.
        setDashStyle(dashLength > 0 ? new float[] {dashLength, dashLength} : null);
    }

    /**
     * The stroke that the line is drawn with: its width and dash pattern.
     */
    public Stroke getStroke() {
        return createStroke();
    }

    /**
     * A line with a dash pattern is dashed by it; any other follows its line style.
     */
    @Override
    protected Stroke createStroke() {
        if (dashPattern == null) {
            return super.createStroke();
        }
        // A negative width is clamped to 0 because BasicStroke rejects it; 10 is BasicStroke's
        // usual miter limit.
        return new BasicStroke(Math.max(getLineWidth(), 0f), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                dashPattern, 0f);
    }

    /**
     * Takes the width and the dash pattern of the stroke; a stroke of another kind than
     * BasicStroke is ignored.
     */
    public void setStroke(Stroke stroke) {
        // Only the width and dash array are kept; the stroke's cap, join and dash phase are
        // dropped.
        if (stroke instanceof BasicStroke) {
            setLineWidth(((BasicStroke) stroke).getLineWidth());
            // A solid BasicStroke has a null dash array, which sends this line back to its line
            // style.
            setDashStyle(((BasicStroke) stroke).getDashArray());
        }
    }

    /**
     * The alpha of the colour, 0 (transparent) to 255 (opaque).
     */
    public int getAlpha(Color color) {
        return color.getAlpha();
    }

    /**
     * The decoration of an end, one of the END_ kinds.
     *
     * @param end START or END
     */
    public int getEndDecoration(int end) {
        return endDecorations[end];
    }

    /**
     * Sets the decoration of an end.
     *
     * @param end START or END
     * @param kind one of the END_ kinds; an unknown kind draws nothing
     */
    public void setEndDecoration(int end, int kind) {
        endDecorations[end] = kind;
    }

    /**
     * Sets the decorations of both ends at once.
     */
    public void setArrowHeads(int startKind, int endKind) {
        setEndDecoration(START, startKind);
        setEndDecoration(END, endKind);
    }

    public byte getHeadStyle() {
        return headStyle;
    }

    /**
     * How the heads are drawn: HEAD_AS_DECORATED, HEAD_HOLLOW or HEAD_OPEN.
     */
    public void setHeadStyle(byte headStyle) {
        this.headStyle = headStyle;
    }

    /**
     * The length of an end decoration along the line, in pixels.
     */
    public void setArrowSize(double arrowSize) {
        this.arrowSize = arrowSize;
    }

    /**
     * Sets the decoration of an end, as the relation views name it.
     *
     * @param end START or END
     * @param kind one of the END_ kinds
     */
    public void setOffset(int end, int kind) {
        setEndDecoration(end, kind);
    }

    public int getCorner() {
        return cornerRadius;
    }

    /**
     * The radius, in pixels, with which the line rounds its bends; 0 draws sharp bends.
     */
    public void setCorner(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public byte getJustification() {
        return justification;
    }

    /**
     * How the line is dashed, as the relation views name it after the line types: 0 solid, 1 the
     * short dashes of "dash1", 2 the long dashes of "dash2".
     */
    public void setJustification(byte justification) {
        this.justification = justification;
        // This replaces any dash pattern from setDashPattern or setStroke; a value other than 1 or
        // 2 makes the line follow its line style.
        setDashStyle(dashesOf(justification));
    }

    /**
     * The dashes of a justification: none for 0, short for 1, long for 2.
     */
    public static float[] dashesOf(int justification) {
        return justification == 1 ? new float[] {4f, 4f} : justification == 2 ? new float[] {10f, 5f} : null;
    }

    public int getWidthMode() {
        return widthMode;
    }

    /**
     * How much room the line takes beside its neighbours, a kind that the views choose.
     */
    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }

    /**
     * The spacing kept between the line and the figures it joins.
     */
    public void setSpacing(byte spacing) {
        this.spacing = spacing;
    }

    public void setSelectionMargin(int selectionMargin) {
        this.selectionMargin = selectionMargin;
    }

    /**
     * The room, in pixels, left between each end of an open line and its end point.
     */
    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * The figure whose outline the pointer has to hit for this line to be hit; null (or the line
     * itself) for the line's own outline.
     */
    public void setHitShape(ArrowFigure hitShape) {
        this.hitShape = hitShape;
    }

    /**
     * The kind of shape the line stands for, a kind that the views choose.
     */
    public void setShapeStyle(int shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    /**
     * A line of fixed size may not be resized by the user.
     */
    public void setFixedSize(boolean fixedSize) {
        setResizable(!fixedSize);
    }

    /**
     * Whether a closed line is filled: a filled figure or any fill type but none.
     */
    protected boolean isFillShown() {
        return isFilled() || getFillType() != ShapeFigure.FILL_NONE;
    }

    /**
     * Whether the line, widened by the selection margin on each side, crosses the area; a filled
     * closed line is also hit inside, and a line with another hit shape is hit where that shape
     * is. An empty area is hit when it lies on the line.
     */
    @Override
    public boolean intersects(Area area) {
        if (hitShape != null && hitShape != this) {
            return hitShape.intersects(area);
        }
        Shape outline = getOutline();
        // The inside counts only when a fill is shown, so an unfilled polygon is hit on its
        // outline alone.
        if (closed && isFillShown() && outline.intersects(area)) {
            return true;
        }
        // Width plus a margin on both sides: width 2 and margin 3 give a band 8 wide, 4 on each
        // side of the path.
        Shape widened = new BasicStroke(getLineWidth() + 2f * selectionMargin).createStrokedShape(outline);
        // Shape.intersects is false for an empty rectangle, so an empty area is tested as the
        // point at its corner.
        if (area.isEmpty()) {
            return widened.contains(area.x, area.y);
        }
        return widened.intersects(area);
    }

    /**
     * The path that the line draws: its segments when it has them, else its points.
     */
    protected Shape getOutline() {
        Path2D.Double path = new Path2D.Double();
        // Segments replace the whole path; the points, gap, corner radius and closing are then
        // ignored.
        if (pathSegments.length > 0) {
            for (PathSegment segment : pathSegments) {
                // A connected append turns each segment's opening move into a line, so the
                // segments join into one unbroken path.
                path.append(segment, true);
            }
            return path;
        }
        for (int i = 0; i < points.length; i++) {
            Point2 point = points[i];
            // Only an open line of two or more points has its ends pulled in by the gap; a closed
            // line keeps its corners.
            if (!closed && points.length > 1 && i == 0) {
                point = getTip(START);
            } else if (!closed && points.length > 1 && i == points.length - 1) {
                point = getTip(END);
            }
            double x = point.x;
            double y = point.y;
            if (i == 0) {
                path.moveTo(x, y);
            } else if (cornerRadius > 0 && i < points.length - 1) {
                // The bend is rounded between the raw neighbouring points, not the gap-moved tips,
                // and the last point is never rounded.
                roundBend(path, points[i - 1], points[i], points[i + 1]);
            } else {
                path.lineTo(x, y);
            }
        }
        // Closing needs at least three points; a closed line of two is drawn as one open segment.
        if (closed && points.length > 2) {
            path.closePath();
        }
        return path;
    }

    /**
     * Draws up to the bend at the given point and rounds it with the corner radius, at most half
     * of each segment beside it.
     */
    private void roundBend(Path2D.Double path, Point2 before, Point2 bend, Point2 after) {
        double in = before.distance(bend);
        double out = bend.distance(after);
        // At most half the shorter segment, so two rounded bends on one segment cannot overlap:
        // radius 10 on a 12-pixel segment becomes 6.
        double radius = Math.min(cornerRadius, Math.min(in, out) / 2);
        // A zero-length segment gives radius 0 and returns here, before the divisions by its
        // length.
        if (radius <= 0) {
            path.lineTo(bend.x, bend.y);
            return;
        }
        // The curve starts radius pixels back toward the previous point: bend (100, 0), previous
        // (0, 0), radius 10 gives (90, 0).
        double startX = bend.x + (before.x - bend.x) * radius / in;
        double startY = bend.y + (before.y - bend.y) * radius / in;
        double endX = bend.x + (after.x - bend.x) * radius / out;
        double endY = bend.y + (after.y - bend.y) * radius / out;
        path.lineTo(startX, startY);
        // The bend is the control point of a quadratic curve, so the curve cuts the corner and
        // does not pass through the bend itself.
        path.quadTo(bend.x, bend.y, endX, endY);
    }

    /**
     * Where an end of an open line is drawn: its end point, moved along the line by the gap when
     * the segment is long enough.
     *
     * @param end START or END
     */
    protected Point2 getTip(int end) {
        // At least two points are needed; getOutline and paintFigure call this only when there
        // are.
        Point2 point = end == START ? points[0] : points[points.length - 1];
        Point2 next = end == START ? points[1] : points[points.length - 2];
        double length = point.distance(next);
        // The gap applies only when the end segment is longer than two gaps: a 10-pixel segment
        // with gap 5 keeps its end points.
        if (gap <= 0 || length <= 2 * gap) {
            return point;
        }
        // Point (0, 0), next point (20, 0), gap 4: the tip is drawn at (4, 0).
        return new Point2(point.x + (next.x - point.x) * gap / length, point.y + (next.y - point.y) * gap / length);
    }

    /**
     * The point from which the line leaves an end, which gives the direction of that end's
     * decoration.
     *
     * @param end START or END
     */
    protected Point2 getDirectionPoint(int end) {
        return end == START ? points[1] : points[points.length - 2];
    }

    /**
     * Sets the bounds to the smallest rectangle around the points.
     */
    protected void fitBounds() {
        setBounds(boundsOf(points));
    }

    /**
     * The smallest rectangle around the points; an empty one at the origin for no points.
     */
    static Rectangle2D boundsOf(Point2[] points) {
        if (points.length == 0) {
            return new Rectangle2D.Double();
        }
        // Starts as a zero-size box on the first point, so one point gives a zero-size box there,
        // not one stretched from the origin.
        Rectangle2D.Double box = new Rectangle2D.Double(points[0].x, points[0].y, 0, 0);
        for (Point2 point : points) {
            box.add(point);
        }
        return box;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        if (points.length < 2 && pathSegments.length == 0) {
            return;
        }
        // The caller's antialiasing hint is put back at the end when it had one.
        Object antialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape outline = getOutline();
        if (closed && isFillShown()) {
            g.setColor(getFillColor());
            g.fill(outline);
        }
        g.setColor(getDrawColor());
        g.setStroke(createStroke());
        g.draw(outline);
        // Only open lines of two or more points get decorations; a line drawn from segments alone
        // gets none.
        if (!closed && points.length >= 2) {
            // Heads are drawn solid at the line's width, whatever its dash pattern.
            g.setStroke(new BasicStroke(Math.max(getLineWidth(), 0f)));
            paintEnd(g, getTip(START), getDirectionPoint(START), endDecorations[START]);
            paintEnd(g, getTip(END), getDirectionPoint(END), endDecorations[END]);
        }
        if (antialiasing != null) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
        }
    }

    /**
     * Draws the decoration of one end at the tip, pointing away from the given point.
     */
    private void paintEnd(Graphics2D g, Point2 tip, Point2 from, int kind) {
        // The angle runs from the neighbouring point to the tip, so a head opens back along the
        // line.
        double angle = Math.atan2(tip.y - from.y, tip.x - from.x);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double half = arrowSize / 2;
        Path2D.Double head = new Path2D.Double();
        boolean closedHead;
        boolean filled;
        switch (kind) {
        case END_OPEN_ARROW:
        case END_MEASURE:
        case END_TRIANGLE:
        case END_FILLED_ARROW:
            // Both barb ends lie arrowSize back along the line and half of it to each side: size
            // 10 makes a head 10 long and 10 wide.
            head.moveTo(tip.x - arrowSize * cos + half * sin, tip.y - arrowSize * sin - half * cos);
            head.lineTo(tip.x, tip.y);
            head.lineTo(tip.x - arrowSize * cos - half * sin, tip.y - arrowSize * sin + half * cos);
            closedHead = kind == END_TRIANGLE || kind == END_FILLED_ARROW;
            filled = kind == END_FILLED_ARROW;
            break;
        case END_DIAMOND:
        case END_FILLED_DIAMOND:
        case END_UNNAVIGABLE_DIAMOND:
        case END_UNNAVIGABLE_FILLED_DIAMOND:
            head.moveTo(tip.x, tip.y);
            // The side corners lie halfway back and a quarter of the size off the line: size 10
            // makes a diamond 10 long and 5 wide.
            head.lineTo(tip.x - half * cos + half / 2 * sin, tip.y - half * sin - half / 2 * cos);
            head.lineTo(tip.x - arrowSize * cos, tip.y - arrowSize * sin);
            head.lineTo(tip.x - half * cos - half / 2 * sin, tip.y - half * sin + half / 2 * cos);
            closedHead = true;
            filled = kind == END_FILLED_DIAMOND || kind == END_UNNAVIGABLE_FILLED_DIAMOND;
            break;
        default:
            // END_NONE, END_UNNAVIGABLE and any unknown kind draw nothing.
            return;
        }
        // The head style overrides the kind: open drops both the closing and the fill, hollow
        // drops only the fill.
        if (headStyle == HEAD_OPEN) {
            closedHead = false;
            filled = false;
        } else if (headStyle == HEAD_HOLLOW) {
            filled = false;
        }
        if (closedHead) {
            head.closePath();
            Color color = g.getColor();
            // A hollow head is filled white so that the line beneath does not show through it.
            g.setColor(filled ? color : Color.WHITE);
            g.fill(head);
            g.setColor(color);
        }
        g.draw(head);
    }
}
