package app.diagram.view;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.DrawTarget;
import net.dalvavo.golf.widget.Insets;
import net.dalvavo.golf.widget.PointerState;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.golf.widget.WidgetContext;

/**
 * A figure of a diagram: its model, parent, children, depth, bounds, visibility and selection,
 * the styles it is drawn with and the figures registered to hear of its changes.
 * It paints itself, then its visible children from the deepest to the nearest.
 * <p>
 * A registered listener is told of a change of the bounds through {@link #childChanged} and of a
 * change of the selection or highlight through {@link #onSelectionChanged}. A figure often
 * registers itself and the view that owns it.
 */
public class ChildFigure {

    /** The colour a highlighted figure is drawn in. */
    public static final Color HIGHLIGHT_COLOR = new Color(0, 120, 215);

    /** Line style: a solid line. */
    public static final int LINE_SOLID = 0;
    /**
     * Line style: a dashed line, the code that ViewStyles.getLineStyle gives the "dash1" line type
     * (the code 2 that views pass to their shapes and labels draws solid).
     */
    public static final int LINE_DASHED = 1;
    /** Line style: a dotted line. */
    public static final int LINE_DOTTED = 3;

    /**
     * The model this figure shows. Set from outside and never read by the figure itself.
     */
    protected Object model;
    protected Area bounds = new Area();
    protected final List<ChildFigure> children = new ArrayList<ChildFigure>();
    private ChildFigure parent;
    /**
     * Kept free of duplicates by addListener. A figure may list itself.
     */
    private final List<ChildFigure> listeners = new ArrayList<ChildFigure>();
    private Object owner;
    private int depth;
    private int layer;
    private boolean visible = true;
    private boolean selected;
    private boolean highlighted;
    private boolean selectable = true;
    private boolean pickable = true;
    private boolean draggable;
    private boolean movable = true;
    private boolean resizable;
    private boolean editable;
    private boolean enabled = true;
    private boolean active;
    private boolean focused;
    private boolean locked;
    private boolean interactive = true;
    private boolean filled;
    private boolean opaque;
    private boolean shadowVisible;
    private int flags;
    private int fillType;
    private int style;
    private int alignment;
    private int verticalAlignment;
    /** The line style: {@link #LINE_SOLID}, {@link #LINE_DASHED} or {@link #LINE_DOTTED}. */
    protected int lineStyle;
    private int shadow;
    private int handleMode;
    private int drawMode;
    private int priority;
    /** The width of the figure's lines. */
    protected float lineWidth = 1f;
    private float opacity = 1f;
    private double rotation;
    private Color lineColor = Color.BLACK;
    private Color fillColor = Color.WHITE;
    private Color textColor = Color.BLACK;

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public ChildFigure getParent() {
        return parent;
    }

    /**
     * The children, a smaller depth painted over a larger one.
     */
    public List<ChildFigure> getChildren() {
        // A read-only view, not a copy: later addChild and removeChild calls show through it.
        return Collections.unmodifiableList(children);
    }

    /**
     * Adds a child; a child that has another parent leaves it first.
     */
    public void addChild(ChildFigure child) {
        // A figure sits in at most one children list. Adding a child that is already here moves it
        // to the end instead of listing it twice.
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        children.add(child);
        // Set after the list changes, so removeChild on the old parent is bypassed and the old
        // parent is not told.
        child.parent = this;
    }

    /**
     * Adds a child, shown or hidden as the flag says.
     */
    public void addChild(ChildFigure child, boolean visible) {
        addChild(child);
        child.setVisible(visible);
    }

    public void removeChild(ChildFigure child) {
        // The parent is cleared only if the child really was here, so removing a stranger leaves
        // its own parent alone.
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    /**
     * Removes this figure from its parent, if it has one.
     */
    public void detach() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /**
     * The figure or view this figure acts for, which may differ from its parent.
     */
    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /**
     * Registers a figure to be told of this figure's changes. Registering one twice has no more
     * effect than registering it once.
     */
    public void addListener(ChildFigure listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChildFigure listener) {
        listeners.remove(listener);
    }

    public List<ChildFigure> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    /**
     * Called on a registered listener when the bounds of a figure it listens to change. Does
     * nothing by default.
     */
    protected void childChanged(ChildFigure child) {
    }

    /**
     * Called on a registered listener when the selection or highlight of a figure it listens to
     * changes. Does nothing by default.
     */
    public void onSelectionChanged(SelectionEvent event) {
    }

    /**
     * Hands a selection event down the tree: the figure follows it, then passes it on to each of
     * its children.
     */
    public void propagateEvent(SelectionEvent event) {
        onSelectionChanged(event);
        // Iterates a copy, so a handler may add or remove children while the event is passed down.
        for (ChildFigure child : new ArrayList<ChildFigure>(children)) {
            child.propagateEvent(event);
        }
    }

    protected void fireBoundsChanged() {
        // Any bounds change marks the figure for repainting, even when the values are the same.
        dirty = true;
        // Iterates a copy, so a listener may register or drop listeners while being told. The
        // figure itself is told too, if it registered.
        for (ChildFigure listener : new ArrayList<ChildFigure>(listeners)) {
            listener.childChanged(this);
        }
    }

    protected void fireSelectionChanged() {
        // One event carries both flags, so a listener cannot tell which of the two changed.
        SelectionEvent event = new SelectionEvent(this, selected, highlighted);
        for (ChildFigure listener : new ArrayList<ChildFigure>(listeners)) {
            // The figure that changed is skipped. It already knows, and telling it again could
            // recurse through its own handler.
            if (listener != this) {
                listener.onSelectionChanged(event);
            }
        }
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Sets the depth: among siblings a smaller depth is painted over a larger one.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * The layer, a small number grouping figures of one kind (shapes, labels, icons).
     */
    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * A copy of the figure's bounds in world coordinates.
     */
    public Area getBounds() {
        // A copy, so a caller can only change the bounds through setBounds, which tells the
        // listeners.
        return new Area(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void setBounds(double x, double y, double width, double height) {
        bounds.setRect(x, y, width, height);
        // Every location and size setter ends here, so listeners hear of each change and the
        // figure turns dirty.
        fireBoundsChanged();
    }

    public void setBounds(Rectangle2D area) {
        setBounds(area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    public void setLocation(double x, double y) {
        setBounds(x, y, bounds.width, bounds.height);
    }

    public void setLocation(Point2 location) {
        setLocation(location.x, location.y);
    }

    public Point2 getLocation() {
        return new Point2(bounds.x, bounds.y);
    }

    public void setWidth(double width) {
        setBounds(bounds.x, bounds.y, width, bounds.height);
    }

    public void setHeight(double height) {
        setBounds(bounds.x, bounds.y, bounds.width, height);
    }

    public double getX() {
        return bounds.x;
    }

    public double getY() {
        return bounds.y;
    }

    public double getLeft() {
        return bounds.x;
    }

    public double getTop() {
        return bounds.y;
    }


    /**
     * Whether the figure's bounds overlap the area, as a pointer's hit area or a rubber band.
     */
    public boolean intersects(Area area) {
        return bounds.intersects(area);
    }

    /**
     * Whether the figure's bounds hold the whole area.
     */
    public boolean containsBounds(Area area) {
        return bounds.contains(area);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selects or deselects the figure; a change is told to the listeners.
     */
    public void setSelected(boolean selected) {
        // Only a real change is told, so setting the same value twice fires once.
        if (this.selected != selected) {
            this.selected = selected;
            fireSelectionChanged();
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Highlights the figure (drawn in the highlight colour); a change is told to the listeners.
     */
    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            fireSelectionChanged();
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    protected boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Whether the figure is locked against moving and resizing.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Whether the figure answers the pointer at all.
     */
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * The figure's flags, bits that the views combine (such as 1, 4 and 0x20000000).
     */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setHandleMode(int handleMode) {
        this.handleMode = handleMode;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The fill type: 0 leaves a shape empty; any other type fills it with the fill colour.
     */
    public int getFillType() {
        return fillType;
    }

    public void setFillStyle(int fillType) {
        this.fillType = fillType;
    }

    /**
     * The fill pattern, a kind that the views set beside the fill type; it does not change it.
     */
    public void setFillPattern(int fillPattern) {
        this.fillPattern = fillPattern;
    }

    private int fillPattern;

    public boolean isFilled() {
        return filled;
    }

    /**
     * Whether the figure's shape is filled with its fill colour.
     */
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Sets the line style: {@link #LINE_SOLID}, {@link #LINE_DASHED} or {@link #LINE_DOTTED}.
     */
    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * The opacity from 0 (transparent, yet still hit by the pointer) to 1 (opaque).
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * The rotation in degrees, clockwise about the centre of the bounds.
     */
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    /**
     * The stroke of the figure's lines: its line width and style.
     */
    protected Stroke createStroke() {
        // BasicStroke rejects a negative width, so a negative line width draws as the thinnest
        // line.
        float width = Math.max(lineWidth, 0f);
        float[] dash = null;
        if (lineStyle == LINE_DASHED) {
            // Dash arrays alternate drawn and skipped lengths: 4 on, 4 off here; 1 on, 3 off for
            // dotted.
            dash = new float[] {4f, 4f};
        } else if (lineStyle == LINE_DOTTED) {
            dash = new float[] {1f, 3f};
        }
        // The miter limit of 10 must stay at least 1 for BasicStroke. Any style other than dashed
        // or dotted draws solid.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
    }

    /**
     * The colour the figure's lines are drawn in: the highlight colour while highlighted.
     */
    protected Color getDrawColor() {
        return highlighted ? HIGHLIGHT_COLOR : lineColor;
    }

    /**
     * Paints this figure and its visible children, a smaller depth over a larger one. An
     * invisible figure paints nothing, and none of its children. Each child is painted through
     * {@link #drawFigure}, so a parent can take part in the painting of its children.
     */
    public void paint(CanvasContext context, WidgetContext widgetContext, DrawOptions options) {
        // An unpainted figure skips its children too, yet still answers hitTest.
        if (!visible || !paintable) {
            return;
        }
        // Cleared before painting, so the figure counts as clean even when its opacity is 0 and
        // nothing was drawn.
        dirty = false;
        Graphics2D g = context.getGraphics();
        // The composite and transform are saved so this figure's opacity and rotation can be
        // undone before the children paint.
        Composite composite = g.getComposite();
        AffineTransform transform = g.getTransform();
        if (opacity < 1f) {
            // AlphaComposite rejects alpha below 0, hence the clamp. An opacity above 1 is never
            // applied and paints as opaque.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, opacity)));
        }
        if (rotation != 0) {
            // Rotates about the centre of the bounds, given in degrees; a positive angle turns
            // clockwise on screen.
            g.rotate(Math.toRadians(rotation), bounds.getCenterX(), bounds.getCenterY());
        }
        // A fully transparent figure draws nothing of its own, but its children still paint.
        if (opacity > 0f) {
            paintFigure(g);
        }
        // Restored before the children, so they do not inherit this figure's fade or rotation.
        g.setTransform(transform);
        g.setComposite(composite);
        // Sorted on a copy so painting never reorders the children list.
        List<ChildFigure> ordered = new ArrayList<ChildFigure>(children);
        // The largest depth paints first and the smallest last, on top. The sort is stable, so
        // siblings of equal depth keep the order they were added in.
        ordered.sort(Comparator.comparingInt(ChildFigure::getDepth).reversed());
        for (ChildFigure child : ordered) {
            drawFigure(context, new ElementRef(child, widgetContext), options);
        }
    }

    /**
     * Paints the child that the target refers to.
     */
    public void drawFigure(CanvasContext context, DrawTarget target, DrawOptions options) {
        // The target must be an ElementRef, as paint passes; any other kind of target throws
        // ClassCastException.
        ElementRef ref = (ElementRef) target;
        ref.getFigure().paint(context, ref.getWidgetContext(), options);
    }

    /**
     * Draws what this kind of figure is; a plain figure draws nothing of its own.
     */
    protected void paintFigure(Graphics2D g) {
    }

    private int selectionMode;
    private int horizontalAnchor;
    private int verticalAnchor;

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * How the figure is anchored across its view, a kind that the views choose (they give 2);
     * not the alignment of a label's text.
     */
    public void setHorizontalAnchor(int horizontalAnchor) {
        this.horizontalAnchor = horizontalAnchor;
    }

    /**
     * How the figure is anchored up and down its view, a kind that the views choose.
     */
    public void setVerticalAnchor(int verticalAnchor) {
        this.verticalAnchor = verticalAnchor;
    }

    private boolean focusable = true;
    private int dragMode;
    private int highlight;
    private int renderMode;

    /**
     * Sets the style of the border, a kind that the views set beside the line type; it does not
     * change the line style.
     */
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    private int borderStyle;

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setDragMode(int dragMode) {
        this.dragMode = dragMode;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * The colours that a colour index names: grey, white, black, light grey, dark grey and the
     * highlight colour. The views fill their black marks (initial node, fork and join bars, the
     * inner circle of final nodes) with index 2 over the white of index 1.
     */
    public static final WidgetColor[] PALETTE = {new WidgetColor(Color.GRAY), new WidgetColor(Color.WHITE),
        new WidgetColor(Color.BLACK), new WidgetColor(Color.LIGHT_GRAY), new WidgetColor(Color.DARK_GRAY),
        new WidgetColor(HIGHLIGHT_COLOR)};

    /** The figures that {@link #childFigures} and {@link #children} name alike. */
    protected final List<ChildFigure> childFigures = children;
    /** The handlers that follow the pointer over the figure, in the order they were added. */
    protected final List<PointerHandler> pointerHandlers = new ArrayList<PointerHandler>();
    /** Whether the figure is tested as an overlay, over the figures beneath it. */
    protected boolean overlayMode;
    private boolean paintable = true;
    private boolean dirty = true;
    private boolean bordered = true;
    private boolean titleHidden;
    private int cornerStyle;
    private int shapeType;
    private int layoutMode;
    private int ownerDepth;
    /** The figure's state, a kind that the views choose. */
    protected int state;
    private int fontStyle;
    private int colorStyle;
    private int labelAlignment;
    private int selectionLayer;
    private int containsMode;
    private int pickMode;
    private Insets padding = new Insets(0, 0, 0, 0);

    /**
     * Whether the figure is shown: it and all the figures that hold it are visible.
     */
    public boolean isShowing() {
        // Walks up the parents: a hidden or unpainted figure anywhere above hides this one.
        return visible && paintable && (parent == null || parent.isShowing());
    }

    /**
     * Whether the pointer hits the figure: the figure can be picked and its bounds overlap the
     * clip around the pointer.
     */
    public boolean hitTest(PointerState pointer, Rectangle clip) {
        // Paintability is not tested, so a figure that is not painted can still be hit.
        return pickable && visible && bounds.intersects(clip);
    }

    /**
     * Whether the figure is painted; a figure that is not still takes part in hit tests.
     */
    public boolean isPaintable() {
        return paintable;
    }

    public void setPaintable(boolean paintable) {
        this.paintable = paintable;
    }

    /**
     * Whether the figure changed since it was last painted.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets the horizontal and the vertical alignment.
     */
    public void setAlignment(int alignment, int verticalAlignment) {
        setAlignment(alignment);
        setVerticalAlignment(verticalAlignment);
    }

    /**
     * The number of shapes among the children.
     */
    public int getShapeCount() {
        int count = 0;
        for (ChildFigure child : children) {
            if (child instanceof ShapeFigure) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the line style from a line code of the views: 0 solid, 1 and 3 dashed; any other code
     * (such as 2 or 7) keeps the style the figure has.
     */
    public void setLineStyle(byte lineCode) {
        // Code 3 maps to dashed, not dotted. Codes other than 0, 1 and 3 leave the style
        // unchanged.
        if (lineCode == 0) {
            setLineStyle(LINE_SOLID);
        } else if (lineCode == 1 || lineCode == 3) {
            setLineStyle(LINE_DASHED);
        }
    }

    /**
     * Sets the fill colour from a style, unless the style has none.
     */
    public void setFillStyle(WidgetStyle style) {
        // A null style or a style without a fill colour leaves the fill colour as it was.
        if (style != null && style.getFillColor() != null) {
            setFillColor(style.getFillColor());
        }
    }

    /**
     * Takes the text, line and fill colours of a style; a colour the style lacks, or a null
     * style, leaves the figure's own.
     */
    public void setStyle(WidgetStyle style) {
        if (style == null) {
            return;
        }
        if (style.getTextColor() != null) {
            setTextColor(style.getTextColor());
        }
        if (style.getLineColor() != null) {
            setLineColor(style.getLineColor());
        }
        if (style.getFillColor() != null) {
            setFillColor(style.getFillColor());
        }
    }

    /**
     * Sets the line colour to the colour of the {@link #PALETTE} at the index.
     */
    public void setLineColor(int index) {
        // The index must be 0 to 5. Any other index throws ArrayIndexOutOfBoundsException.
        setLineColor(PALETTE[index]);
    }

    /**
     * Sets the fill colour to the colour of the {@link #PALETTE} at the index.
     */
    public void setFillColor(int index) {
        setFillColor(PALETTE[index]);
    }

    /**
     * Sets the figure's colour, which a shape is filled with.
     */
    public void setColor(Color color) {
        setFillColor(color);
    }

    public void setColor(WidgetColor color) {
        // A WidgetColor is passed on as a Color, so it takes the same path as setColor.
        setColor((Color) color);
    }

    public void setLayer(byte layer) {
        setLayer((int) layer);
    }

    public void setLineWidth(byte lineWidth) {
        setLineWidth((float) lineWidth);
    }

    /**
     * The width of the border, which is the line width.
     */
    public void setBorderWidth(byte borderWidth) {
        setLineWidth((float) borderWidth);
    }

    public void setPriority(byte priority) {
        setPriority((int) priority);
    }

    public void setShadow(byte shadow) {
        setShadow((int) shadow);
    }

    /**
     * Whether the figure's title is hidden; a figure with a title reads it as it lays out.
     */
    public void setTitleHidden(boolean titleHidden) {
        this.titleHidden = titleHidden;
    }

    /**
     * Whether the figure has a border.
     */
    public boolean isBordered() {
        return bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * The corner style, a kind that the views choose.
     */
    public int getCornerStyle() {
        return cornerStyle;
    }

    public void setCornerStyle(int cornerStyle) {
        this.cornerStyle = cornerStyle;
    }

    /**
     * The kind of shape the figure takes, a kind that the views choose.
     */
    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setOwnerDepth(int ownerDepth) {
        this.ownerDepth = ownerDepth;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    public void setLabelAlignment(int labelAlignment) {
        this.labelAlignment = labelAlignment;
    }

    public void setLabelAlignment(byte labelAlignment) {
        setLabelAlignment((int) labelAlignment);
    }

    public void setSelectionLayer(int selectionLayer) {
        this.selectionLayer = selectionLayer;
    }

    public void setContainsMode(int containsMode) {
        this.containsMode = containsMode;
    }

    public void setPickMode(int pickMode) {
        this.pickMode = pickMode;
    }

    public void setPadding(Insets padding) {
        this.padding = padding;
    }

    /**
     * Moves the figure by a vector.
     */
    public void translate(net.dalvavo.golf.geom2D.Vector2D vector) {
        setLocation(bounds.x + vector.x, bounds.y + vector.y);
    }

    private ChildFigure mainFigure;

    /**
     * Sets the figure shown as this one and adds it as a child, in place of the one set before.
     */
    public void setMainFigure(ChildFigure figure) {
        // The old main figure is removed only when a different figure replaces it. Setting the
        // same one again keeps it in place.
        if (mainFigure != null && mainFigure != figure) {
            removeChild(mainFigure);
        }
        mainFigure = figure;
        // A figure that is already a child is not added again, so its place among the children is
        // kept. A null figure just drops the old one.
        if (figure != null && figure.parent != this) {
            addChild(figure);
        }
    }

    /**
     * Asks for the figure to be painted again, through the view that holds it.
     */
    public void refreshFigure() {
        dirty = true;
        // Each figure on the way up is marked dirty until a BaseNodeView is reached, which
        // repaints this figure. A figure with no parent is only marked.
        if (parent instanceof BaseNodeView) {
            ((BaseNodeView) parent).refreshFigure(this);
        } else if (parent != null) {
            parent.refreshFigure();
        }
    }

    /**
     * Fills the figure with a colour.
     */
    public void setFill(Color color) {
        setFillColor(color);
        // Unlike setFillColor alone, this also turns the fill on.
        setFilled(true);
    }

    public void setFill(ColorFill fill) {
        setFill(fill.getColor());
    }

    /**
     * Applies a style to the figure: its colours.
     */
    public void setWidgetStyle(WidgetStyle style) {
        setStyle(style);
    }

    /**
     * Sets the corner style from its name in the style map: 1 for "round", 0 for "square" or any
     * other.
     */
    public void setCornerStyle(String cornerStyle) {
        // Matching is exact and case-sensitive. Null or "Round" gives 0, square.
        setCornerStyle("round".equals(cornerStyle) ? 1 : 0);
    }
}
