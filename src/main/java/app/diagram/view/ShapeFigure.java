package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

import net.dalvavo.golf.widget.WidgetStyle;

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

    private boolean closed = true;
    private boolean outlineOnly;
    private byte borderType = BadgeFigure.BORDER_SOLID;
    private Stroke stroke;
    private float[] dashPattern;
    private int capStyle = BasicStroke.CAP_BUTT;
    private int cornerMask;
    private int cornerRadius;
    private int patternType;
    private int edgeStyle;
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

    /**
     * Whether only the outline is drawn, whatever the fill.
     */
    public boolean isOutlineOnly() {
        return outlineOnly;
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

    public void setBorderMode(int lineStyle) {
        setLineStyle(lineStyle);
    }

    /**
     * The outline of the shape in world coordinates; a plain shape is its bounds.
     */
    public Shape getOutline() {
        return bounds;
    }

    /**
     * Whether the shape is filled: a filled figure (one given a paint is) or any fill type but none.
     */
    protected boolean isFillShown() {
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
        if (dashPattern == null && capStyle == BasicStroke.CAP_BUTT) {
            return super.createStroke();
        }
        return new BasicStroke(Math.max(lineWidth, 0f), capStyle, BasicStroke.JOIN_MITER, 10f, dashPattern, 0f);
    }

    public Stroke getStroke() {
        return createStroke();
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public float[] getDashStyle() {
        return dashPattern;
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
    public int getCapStyle() {
        return capStyle;
    }

    public void setCapStyle(int capStyle) {
        this.capStyle = capStyle >= BasicStroke.CAP_BUTT && capStyle <= BasicStroke.CAP_SQUARE
                ? capStyle : BasicStroke.CAP_SQUARE;
    }

    /**
     * Fills the shape, then draws its outline as the border type says: none, solid, dashed or in
     * the highlight colour.
     */
    @Override
    protected void paintFigure(Graphics2D g) {
        Shape outline = getOutline();
        if (isFillShown()) {
            g.setColor(getFillColor());
            g.fill(outline);
        }
        if (borderType == BadgeFigure.BORDER_NONE || !isBordered() || lineWidth <= 0) {
            return;
        }
        if (borderType == BadgeFigure.BORDER_DASHED) {
            g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[] {4f, 4f}, 0f));
        } else {
            g.setStroke(createStroke());
        }
        g.setColor(borderType == BadgeFigure.BORDER_HIGHLIGHT ? BadgeFigure.HIGHLIGHT_COLOR : getDrawColor());
        g.draw(outline);
    }

    /**
     * Whether the shape's corners are rounded.
     */
    public boolean isRounded() {
        return rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    /**
     * Which corners are rounded, a bit for each corner.
     */
    public int getCornerMask() {
        return cornerMask;
    }

    public void setCornerMask(int cornerMask) {
        this.cornerMask = cornerMask;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    /**
     * The pattern the shape is filled or drawn with, a kind that the views choose.
     */
    public int getPatternType() {
        return patternType;
    }

    public void setPatternType(int patternType) {
        this.patternType = patternType;
    }

    /**
     * How the shape's edges are drawn, a kind that the views choose.
     */
    public int getEdgeStyle() {
        return edgeStyle;
    }

    public void setEdgeStyle(int edgeStyle) {
        this.edgeStyle = edgeStyle;
    }

    /**
     * The kind of frame the shape draws, a kind that the views choose.
     */
    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    /**
     * Sets the area of the frame: the shape's bounds.
     */
    public void setFrameArea(java.awt.geom.Rectangle2D area) {
        setBounds(area);
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * The index of the shape's colour among the colours its view uses.
     */
    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Paints the shape with the colour: fills it with it.
     */
    public void setPaint(Color paint) {
        setFillColor(paint);
        setFilled(true);
    }

    /**
     * Sets the shape's primary colour, the one its outline is drawn in.
     */
    public void setPrimaryColor(Color color) {
        setLineColor(color);
    }

    /**
     * Sets the colour the shape's outline is anchored to: its line colour.
     */
    public void setAnchor(Color color) {
        setLineColor(color);
    }

    public int getTextMode() {
        return textMode;
    }

    public void setTextMode(int textMode) {
        this.textMode = textMode;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextState() {
        return textState;
    }

    public void setTextState(int textState) {
        this.textState = textState;
    }

    public void setTextAlign(int alignment) {
        setAlignment(alignment);
    }

    public void setTextAlignment(int alignment) {
        setAlignment(alignment);
    }

    public void setJustification(int alignment) {
        setAlignment(alignment);
    }

    public int getTextAnchor() {
        return textAnchor;
    }

    public void setTextAnchor(int textAnchor) {
        this.textAnchor = textAnchor;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public int getWidthMode() {
        return widthMode;
    }

    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }

    public byte getSpacing() {
        return spacing;
    }

    public void setSpacing(byte spacing) {
        this.spacing = spacing;
    }

    /**
     * How the shape appears, a kind that the views choose.
     */
    public int getAppearance() {
        return appearance;
    }

    public void setAppearance(int appearance) {
        this.appearance = appearance;
    }

    /**
     * Takes the colours of a style.
     */
    public void setAppearance(WidgetStyle style) {
        applyStyle(style);
    }

    /**
     * Which sides of the shape connections anchor to, a bit for each side.
     */
    public int getAnchorSides() {
        return anchorSides;
    }

    public void setAnchorSides(int anchorSides) {
        this.anchorSides = anchorSides;
    }

    public int getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
    }

    public byte getShapeStyle() {
        return shapeStyle;
    }

    public void setShapeStyle(byte shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The level of the shape among the parts of a notation.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Which pointer events the shape takes, a kind that the views choose.
     */
    public int getEventMode() {
        return eventMode;
    }

    public void setEventMode(int eventMode) {
        this.eventMode = eventMode;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public float getAlignmentX() {
        return alignmentX;
    }

    public void setAlignmentX(float alignmentX) {
        this.alignmentX = alignmentX;
    }

    /**
     * Sets the opacity, as {@link #setOpacity} does: a view makes the body that only takes the
     * pointer for its node invisible with setPadding(0.0F) where its twins write setOpacity(0.0F).
     */
    public void setPadding(float opacity) {
        setOpacity(opacity);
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

    /**
     * Whether the shape keeps its place when its view is laid out.
     */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    /**
     * Whether the shape is sized to its content.
     */
    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Whether the shape reacts to the pointer passing over it.
     */
    public boolean isHoverEnabled() {
        return hoverEnabled;
    }

    public void setHoverEnabled(boolean hoverEnabled) {
        this.hoverEnabled = hoverEnabled;
    }

    /**
     * Whether the shape draws its decorations.
     */
    public boolean isDecorated() {
        return decorated;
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

    /**
     * Whether the shape lets what lies under it show: the reverse of filled.
     */
    public boolean isTransparent() {
        return !isFilled();
    }

    public void setTransparent(boolean transparent) {
        setFilled(!transparent);
    }

    public void setFillFlag(boolean filled) {
        setFilled(filled);
    }

    /**
     * Selects or deselects the shape, as {@link #setSelected} does.
     */
    public void setSelectedState(boolean selected) {
        setSelected(selected);
    }

    /**
     * The figure that shows the shape's selection.
     */
    public ChildFigure getSelectionFigure() {
        return selectionFigure;
    }

    public void setSelectionFigure(ChildFigure selectionFigure) {
        this.selectionFigure = selectionFigure;
    }

    /**
     * The figure the pointer is tested against for this shape.
     */
    public ChildFigure getHitShape() {
        return hitShape;
    }

    public void setHitShape(ChildFigure hitShape) {
        this.hitShape = hitShape;
    }

    /**
     * The figure selected when the shape is clicked.
     */
    public ChildFigure getSelectionTarget() {
        return selectionTarget;
    }

    public void setSelectionTarget(ChildFigure selectionTarget) {
        this.selectionTarget = selectionTarget;
    }

    /**
     * The view the shape belongs to.
     */
    public BaseNodeView getView() {
        return view;
    }

    public void setView(BaseNodeView view) {
        this.view = view;
        setOwner(view);
    }

    public void setOwnerView(BaseNodeView view) {
        setView(view);
    }

    public void setParentView(BaseNodeView view) {
        setView(view);
    }

    /**
     * Sets the figure the shape acts for.
     */
    public void setOwnerFigure(ChildFigure figure) {
        setOwner(figure);
    }

    /**
     * The label shown in the shape.
     */
    public BindingLabelFigure getLabelFigure() {
        return labelFigure;
    }

    public void setLabelFigure(BindingLabelFigure labelFigure) {
        this.labelFigure = labelFigure;
    }
}
