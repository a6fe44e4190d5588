package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;


/**
 * A figure that is a closed shape: filled with its fill colour when its fill type asks for it,
 * then outlined with its line width, style and colour. The kinds of shape (rectangle, rounded
 * rectangle, ellipse, frame, arc) say which outline they have.
 * <p>
 * The border type says how the outline is drawn: not at all, solid (in the line style), dashed
 * or in the highlight colour. A stroke set on the shape replaces the one made from the line
 * width and style; a dash pattern and a cap style refine the one made.
 */
public class ShapeFigure extends ChildNode {

    /** Fill type: not filled. */
    public static final int FILL_NONE = 0;
    /** Fill type: filled with the fill colour. */
    public static final int FILL_SOLID = 1;
    /** The width and height of the arcs of round corners (corner style 1, "round"). */
    private static final double ROUND_CORNER_ARC = 20;

    /**
     * Shapes start closed, so they can be filled until set open.
     */
    private boolean closed = true;
    private boolean outlineOnly;
    private byte borderType = BadgeFigure.BORDER_SOLID;
    /**
     * When set, this stroke wins over line width, dash pattern and cap style.
     */
    private Stroke stroke;
    private float[] dashPattern;
    /**
     * CAP_BUTT with no dash pattern is the state in which createStroke leaves the stroke to the
     * superclass.
     */
    private int capStyle = BasicStroke.CAP_BUTT;
    private int cornerMask;
    private int cornerRadius;
    private int patternType;
    private int frameType;
    private int colorMode;
    private int colorIndex;
    private int textMode;
    private int textStyle;
    private int textState;
    private int widthMode;
    private int appearance;
    private int anchorSides;
    private int labelPosition;
    private int anchorType;
    private int direction;
    private int corner;
    private int level;
    private int eventMode;
    private int role;
    private int textAnchor;
    private int textDirection;
    private byte shapeStyle;
    private byte spacing;
    private float alignmentX;
    private boolean rounded;
    private boolean expanded;
    private boolean marked;
    private boolean fixed;
    private boolean fixedSize;
    private boolean autoSize;
    private boolean hoverEnabled = true;
    private boolean decorated;
    private boolean antialiased = true;
    private ChildFigure selectionFigure;
    private ChildFigure hitShape;
    private ChildFigure selectionTarget;
    private BaseNodeView view;
    private BindingLabelFigure labelFigure;

    /**
     * Whether the outline is closed; an open shape is only outlined, never filled.
     */
    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setOutlineOnly(boolean outlineOnly) {
        this.outlineOnly = outlineOnly;
    }

    /**
     * The border type: one of the BORDER constants of {@link BadgeFigure}.
     */
    public byte getBorderType() {
        return borderType;
    }

    public void setBorderType(byte borderType) {
        this.borderType = borderType;
    }

    /**
     * The outline of the shape in world coordinates: its bounds, with the ends rounded off into
     * half circles when the shape is rounded (a rounded square is a circle), or its corners
     * rounded when its corner style is 1 ("round").
     */
    public Shape getOutline() {
        if (rounded || getCornerStyle() == 1) {
            // For a rounded 100 by 40 shape the arc is 40, so each end is a half circle of radius
            // 20. Corner style 1 uses fixed 20 by 20 arcs at any size.
            double arc = rounded ? Math.min(bounds.width, bounds.height) : ROUND_CORNER_ARC;
            return new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
        }
        // This is the figure's own bounds object, not a copy.
        return bounds;
    }

    /**
     * Whether the shape is filled: a filled figure (one given a paint is) or any fill type but none.
     */
    protected boolean isFillShown() {
        // An open or outline-only shape is never filled. setPaint sets filled, so a painted shape
        // fills even with fill type FILL_NONE.
        return closed && !outlineOnly && (isFilled() || getFillType() != FILL_NONE);
    }

    /**
     * Marks the shape, which is then drawn in the highlight colour as a highlighted one is.
     */
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return marked;
    }

    @Override
    protected Color getDrawColor() {
        // Marking overrides whatever draw colour the superclass gives.
        return marked ? BadgeFigure.HIGHLIGHT_COLOR : super.getDrawColor();
    }

    /**
     * The stroke set on the shape, or the one made from its line width, line style, dash pattern
     * and cap style.
     */
    @Override
    protected Stroke createStroke() {
        if (stroke != null) {
            return stroke;
        }
        // When neither dash nor cap is refined, the superclass's stroke is kept unchanged.
        if (dashPattern == null && capStyle == BasicStroke.CAP_BUTT) {
            return super.createStroke();
        }
        // A negative line width is clamped to 0 because BasicStroke rejects negative widths. 10 is
        // BasicStroke's usual miter limit.
        return new BasicStroke(Math.max(lineWidth, 0f), capStyle, BasicStroke.JOIN_MITER, 10f, dashPattern, 0f);
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    /**
     * Sets the dash pattern of the outline; null draws it solid.
     */
    public void setDashStyle(float[] dashPattern) {
        this.dashPattern = dashPattern;
    }

    /**
     * The cap style of the outline's ends, as {@link BasicStroke} names them; a value it does not
     * name leaves the ends square.
     */
    public void setCapStyle(int capStyle) {
        // The accepted range is CAP_BUTT to CAP_SQUARE (0 to 2). Any other value, for example 7,
        // becomes CAP_SQUARE.
        this.capStyle = capStyle >= BasicStroke.CAP_BUTT && capStyle <= BasicStroke.CAP_SQUARE
                ? capStyle : BasicStroke.CAP_SQUARE;
    }

    /**
     * Fills the shape, then draws its outline as the border type says: none, solid, dashed or in
     * the highlight colour.
     */
    @Override
    protected void paintFigure(Graphics2D g) {
        // The same outline is both filled and drawn, so fill and border line up.
        Shape outline = getOutline();
        // The fill comes first so the border is painted over its edge.
        if (isFillShown()) {
            g.setColor(getFillColor());
            g.fill(outline);
        }
        // Once the fill is done, any of these conditions leaves the shape without a border.
        if (borderType == BadgeFigure.BORDER_NONE || !isBordered() || lineWidth <= 0) {
            return;
        }
        // A dashed border always uses a 4-on, 4-off butt-capped pattern. It ignores the set
        // stroke, dash pattern and cap style.
        if (borderType == BadgeFigure.BORDER_DASHED) {
            g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[] {4f, 4f}, 0f));
        } else {
            g.setStroke(createStroke());
        }
        // The highlight border ignores marking and the draw colour.
        g.setColor(borderType == BadgeFigure.BORDER_HIGHLIGHT ? BadgeFigure.HIGHLIGHT_COLOR : getDrawColor());
        g.draw(outline);
    }

    /**
     * Rounds the shape's ends off (see {@link #getOutline()}).
     */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setCornerMask(int cornerMask) {
        this.cornerMask = cornerMask;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void setPatternType(int patternType) {
        this.patternType = patternType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Paints the shape with the colour: fills it with it.
     */
    public void setPaint(Color paint) {
        // Painting turns filling on; setTransparent(true) turns it off again.
        setFillColor(paint);
        setFilled(true);
    }

    public void setTextMode(int textMode) {
        this.textMode = textMode;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setTextState(int textState) {
        this.textState = textState;
    }

    /**
     * How the outline is dashed, as a line's justification says (see
     * {@link ArrowFigure#setJustification(byte)}): a relation's shape takes its line's.
     */
    public void setJustification(int justification) {
        // This replaces any dash pattern set before.
        setDashStyle(ArrowFigure.dashesOf(justification));
    }

    public void setTextAnchor(int textAnchor) {
        this.textAnchor = textAnchor;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }

    public void setSpacing(byte spacing) {
        this.spacing = spacing;
    }

    public void setAppearance(int appearance) {
        this.appearance = appearance;
    }

    public void setAnchorSides(int anchorSides) {
        this.anchorSides = anchorSides;
    }

    public void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
    }

    public void setShapeStyle(byte shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEventMode(int eventMode) {
        this.eventMode = eventMode;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAlignmentX(float alignmentX) {
        this.alignmentX = alignmentX;
    }

    /**
     * Whether the shape shows its content or only its outline.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setHoverEnabled(boolean hoverEnabled) {
        this.hoverEnabled = hoverEnabled;
    }

    public void setDecorated(boolean decorated) {
        this.decorated = decorated;
    }

    public boolean isAntialiased() {
        return antialiased;
    }

    public void setAntialiased(boolean antialiased) {
        this.antialiased = antialiased;
    }

    public void setTransparent(boolean transparent) {
        // Transparency only clears the filled flag; the fill type can still make the shape filled.
        setFilled(!transparent);
    }

    public void setSelectionFigure(ChildFigure selectionFigure) {
        this.selectionFigure = selectionFigure;
    }

    public void setHitShape(ChildFigure hitShape) {
        this.hitShape = hitShape;
    }

    public void setSelectionTarget(ChildFigure selectionTarget) {
        this.selectionTarget = selectionTarget;
    }

    public void setView(BaseNodeView view) {
        this.view = view;
        // The view also becomes the figure's owner, so the two always change together.
        setOwner(view);
    }

    public void setLabelFigure(BindingLabelFigure labelFigure) {
        this.labelFigure = labelFigure;
    }
}
