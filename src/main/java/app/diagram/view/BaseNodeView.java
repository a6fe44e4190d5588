package app.diagram.view;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.ModelView;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.TextMetrics;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.NamedElement;

/**
 * The base of every view: the figure that shows one presentation with the figures it is made of.
 * <p>
 * Lifecycle: a view's constructor sets its model, a {@link PresentationModel} of the element and
 * the presentation, then builds its figures and lays them out ({@link #update}). Setting the model
 * registers the view as an EMF adapter of the presentation, so each change of the presentation
 * reaches {@link #handleNotification}, which by default lays the view out again. {@link #detach}
 * unregisters the view, releases its nodes ({@link #removeNodes}) and takes it off its parent.
 * <p>
 * The base {@link #update} refreshes what the base holds, through hooks that a view overrides:
 * {@link #resetLabels}, {@link #applyLineType}, {@link #applyLineWidth}, {@link #updateTools}
 * and the selection grips. Selecting the view shows its selection state
 * ({@link #setSelectedState(boolean)}); hiding it hides its contents ({@link #hideContents},
 * {@link #hideFigures}, {@link #setContentVisible}); activating it activates its figures
 * ({@link #setActivated}). A view that does not override update calls these itself.
 * <p>
 * Besides its children a view keeps the figures that it edits with: the figures that show
 * selection handles ({@link #addHandle}, drawn as grips at their corners while the view is
 * selected) and the tool buttons beside it ({@link #registerTool}, {@link #showTool},
 * {@link #removeTool}). Handles and tools are shown only while the view's editing elements are
 * visible ({@link #setElementVisible}).
 */
public class BaseNodeView extends ChildFigure implements Adapter, ModelView {

    /** The size of a selection grip. */
    public static final double GRIP_SIZE = 6.0;

    /**
     * The predefined line styles: the plain line (black), the muted line (grey) and the
     * highlighted line (the highlight colour).
     */
    public static final WidgetStyle[] LINE_STYLES = {
        new WidgetStyle(null, null, new WidgetColor(Color.BLACK), null),
        new WidgetStyle(null, null, new WidgetColor(Color.GRAY), null),
        new WidgetStyle(null, null, new WidgetColor(BadgeFigure.HIGHLIGHT_COLOR), null)};

    /**
     * The label showing the element's name.
     */
    protected BindingLabelFigure nameLabel;
    /** The main label of a view that calls it so. */
    protected BindingLabelFigure labelFigure;
    /** The main label of a view that calls it so. */
    protected BindingLabelFigure labelBox;
    /** The main label of a view that calls it so. */
    protected BindingLabelFigure label;
    /** The main label of a view that calls it so. */
    protected BindingLabelFigure nameFigure;
    /** The main label of a view that calls it so. */
    protected BindingLabelFigure headerLabel;
    /** The main label of a view that calls it so. */
    protected BindingLabelFigure nameWidget;

    private Notifier target;
    private Presentation observed;
    private final List<ActivityNodeBadge> tools = new ArrayList<ActivityNodeBadge>();
    private final List<ChildFigure> handles = new ArrayList<ChildFigure>();
    private final List<BadgeFigure> grips = new ArrayList<BadgeFigure>();
    private boolean elementVisible = true;
    private boolean pointed;
    private BaseNodeView pointedHolder;
    private int elementType;
    private int handleDepth;
    private int toolDepth;
    private boolean autoResize;

    /**
     * Sets the model; a {@link PresentationModel} makes the view listen to its presentation.
     */
    @Override
    public void setModel(Object model) {
        super.setModel(model);
        Presentation presentation = model instanceof PresentationModel
                ? ((PresentationModel) model).getPresentation() : null;
        // The same presentation is not registered a second time, so it never holds this adapter
        // twice and onAttach does not run again.
        if (presentation != observed) {
            // Unregistering first keeps the view listening to at most one presentation. onDetach
            // runs after the new model is set, so getPresentation() there already returns the new
            // presentation, not the one being left.
            unobserve();
            observed = presentation;
            if (presentation != null) {
                // The adapter is added before onAttach, so the hook already sees the view
                // registered.
                presentation.eAdapters().add(this);
                onAttach();
            }
        }
        // Both fields are reset on every call, and are null unless the presentation is a
        // LabelPresentation.
        labelPresentation = presentation instanceof LabelPresentation ? (LabelPresentation) presentation : null;
        nodePresentation = labelPresentation;
        // The style map is read again even when the presentation did not change.
        readStyleMap();
    }

    /**
     * Fills the style map from the presentation's styles: a colour (a key ending in "_color") as
     * a {@link Color}, left out when it does not decode as one, any other value as its text.
     */
    private void readStyleMap() {
        // Cleared first, so an entry gone from the presentation is gone from the view too.
        styleMap.clear();
        if (observed == null) {
            return;
        }
        for (Map.Entry<String, String> entry : observed.getStyleMap().entrySet()) {
            Object value = entry.getValue();
            // Only a key ending in "_color" with a value is decoded, in the forms Color.decode
            // accepts; "#FF0000" and "0xFF0000" both give red. A null value is kept as null.
            if (entry.getKey().endsWith("_color") && entry.getValue() != null) {
                try {
                    value = Color.decode(entry.getValue());
                } catch (NumberFormatException e) {
                    // A colour value that does not decode is dropped from the map, not kept as
                    // text.
                    continue;
                }
            }
            styleMap.put(entry.getKey(), value);
        }
    }

    private void unobserve() {
        // Does nothing while the view listens to nothing, so onDetach runs only after a
        // registration.
        if (observed != null) {
            observed.eAdapters().remove(this);
            observed = null;
            onDetach();
        }
    }

    /**
     * The presentation that the view shows, or null; typed as the caller reads it.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Presentation> T getPresentation() {
        // The cast is unchecked. Asking for the wrong subtype fails with a ClassCastException
        // where the caller assigns the result, not here.
        return (T) viewPresentation();
    }

    private Presentation viewPresentation() {
        Object model = getModel();
        // Read from the current model each time, not from the observed presentation.
        return model instanceof PresentationModel ? ((PresentationModel) model).getPresentation() : null;
    }

    /**
     * Stops listening to the presentation and leaves the parent.
     */
    @Override
    public void detach() {
        // Stops listening first, so a change arriving while the nodes are released does not
        // rebuild them.
        unobserve();
        removeNodes();
        super.detach();
    }

    /**
     * Called when the view starts listening to a presentation; does nothing by default.
     */
    public void onAttach() {
    }

    /**
     * Called when the view stops listening to its presentation; does nothing by default.
     */
    public void onDetach() {
    }

    /**
     * Hands a change of the presentation to {@link #handleNotification}, then has the view
     * painted again.
     */
    @Override
    public void notifyChanged(Notification notification) {
        // Touch notifications leave the value as it was, so they neither lay the view out nor
        // repaint it.
        if (!notification.isTouch() && notification.getNotifier() instanceof Notifier) {
            // Cleared first, so only a registerTool run by this refresh can name a view to hand
            // the button back to.
            pointedHolder = null;
            handleNotification((Notifier) notification.getNotifier(), notification.getFeature());
            // a shared button that the refresh took from the view under the pointer goes back to it
            if (pointedHolder != null) {
                BaseNodeView holder = pointedHolder;
                // Cleared before the other view is laid out, so this view keeps no reference to
                // it.
                pointedHolder = null;
                holder.layOut();
            }
            repaint();
        }
    }

    @Override
    public Notifier getTarget() {
        return target;
    }

    @Override
    public void setTarget(Notifier newTarget) {
        target = newTarget;
    }

    @Override
    public boolean isAdapterForType(Object type) {
        // Only the class BaseNodeView is claimed, so a lookup of adapters by that type finds the
        // view.
        return type == BaseNodeView.class;
    }

    /**
     * Called on a change of the presentation (the notifier) in the feature; lays the view out
     * again by default.
     */
    public void handleNotification(Notifier notifier, Object feature) {
        // The style map is read again only when the observed presentation itself changed; update
        // runs for any notifier.
        if (notifier == observed) {
            readStyleMap();
        }
        update();
    }

    /**
     * Lays the view's figures out from the presentation: shows its labels again, sets its line type
     * and width, places its tools and refreshes its selection grips.
     */
    public void update() {
        resetLabels();
        applyLineType();
        applyLineWidth();
        updateTools();
        updateHandles();
    }

    /**
     * Lays the view out as the diagram does when it adds it; some views only set their figures'
     * layers under this name, so the pointer asks for {@link #layOut}.
     */
    public void updateLayout() {
        layOut();
    }

    /**
     * Lays the view out and places its tool buttons, as the pointer over it asks; called while
     * the view lays itself out (from its update), it does nothing more.
     */
    public void layOut() {
        // Guards against re-entry: an update that calls layOut again, directly or through
        // updateLayout, returns at once instead of recursing.
        if (layingOut) {
            return;
        }
        layingOut = true;
        try {
            update();
            // Tools are placed again after update, so they are placed even by a view whose update
            // does not call the base one.
            updateTools();
        } finally {
            // Reset in finally, so an exception from update does not leave the view unable to lay
            // itself out again.
            layingOut = false;
        }
    }

    private boolean layingOut;

    /**
     * Whether the view's editing elements, its handles and tool buttons, are shown.
     */
    public boolean isElementVisible() {
        return elementVisible;
    }

    public void setElementVisible(boolean elementVisible) {
        this.elementVisible = elementVisible;
        for (ActivityNodeBadge tool : tools) {
            showIfPlaced(tool);
        }
        updateHandles();
    }

    /**
     * Whether the pointer is over the view: a tool button that hides itself shows only then.
     */
    public void setPointed(boolean pointed) {
        this.pointed = pointed;
        for (ActivityNodeBadge tool : tools) {
            // Buttons that do not hide themselves do not depend on the pointer, so they are left
            // as they are.
            if (tool.isAutoHide()) {
                showIfPlaced(tool);
            }
        }
    }

    /**
     * Shows a tool button of the view that a layout placed while the editing elements are
     * visible, one that hides itself only while the pointer is over the view; a shared button
     * that another view holds is left to that view.
     */
    private void showIfPlaced(ActivityNodeBadge tool) {
        // A shared button now held by another view keeps the visibility that view gives it.
        if (tool.getParent() == this) {
            // The button shows only when all three conditions hold; an auto-hide button also needs
            // the pointer over the view.
            tool.setVisible(elementVisible && tool.isPlaced() && (pointed || !tool.isAutoHide()));
        }
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }


    /**
     * Registers a figure whose selection handles the view shows.
     */
    public void addHandle(ChildFigure figure) {
        // A figure is listed once; adding it again changes nothing.
        if (!handles.contains(figure)) {
            handles.add(figure);
        }
    }

    /**
     * Shows the grips of the handle figures while the view is selected and its editing elements
     * are visible, and hides them otherwise.
     */
    public void updateHandles() {
        updateHandles(isSelected() && elementVisible);
    }

    /**
     * Shows or hides the grips at the corners of each handle figure.
     */
    public void updateHandles(boolean shown) {
        // The grips are made anew on each call. All old grips are removed first, then four are
        // added for each visible handle figure.
        for (BadgeFigure grip : grips) {
            removeChild(grip);
        }
        grips.clear();
        if (!shown) {
            return;
        }
        for (ChildFigure figure : handles) {
            // A hidden handle figure gets no grips.
            if (!figure.isVisible()) {
                continue;
            }
            Area area = figure.getBounds();
            double[][] corners = {{area.x, area.y}, {area.getMaxX(), area.y},
                {area.getMaxX(), area.getMaxY()}, {area.x, area.getMaxY()}};
            for (double[] corner : corners) {
                // Each grip is centred on its corner. Example: a handle at (10,20), 100 by 50,
                // with GRIP_SIZE 6 gives 6 by 6 grips at (7,17), (107,17), (107,67) and (7,67).
                BadgeFigure grip = new BadgeFigure(corner[0] - GRIP_SIZE / 2, corner[1] - GRIP_SIZE / 2,
                        GRIP_SIZE, GRIP_SIZE);
                grip.setFillStyle(ShapeFigure.FILL_SOLID);
                grip.setFillColor(BadgeFigure.HIGHLIGHT_COLOR);
                // New grips take the depth last set by setHandleDepth.
                grip.setDepth(handleDepth);
                // Grips do not take the selection themselves.
                grip.setSelectable(false);
                grips.add(grip);
                addChild(grip);
            }
        }
    }

    /**
     * Sets the depth of the selection grips.
     */
    public void setHandleDepth(int depth) {
        handleDepth = depth;
        // Existing grips take the new depth now; grips made later take it from handleDepth.
        for (BadgeFigure grip : grips) {
            grip.setDepth(depth);
        }
    }

    /**
     * Registers a tool button of the view: it becomes a child, shown once {@link #showTool} places
     * it. A button shared between views (BadgeFactory's) comes to the view that registers it, the
     * one that places it next (taken by a change's refresh from the view under the pointer, it goes
     * back to that view). Registering none (null) does nothing, which a view does for a button
     * that it does not offer.
     */
    public void registerTool(ActivityNodeBadge tool) {
        // A button is hidden only when first registered; registering it again leaves its
        // visibility alone.
        if (tool != null && !tools.contains(tool)) {
            tools.add(tool);
            tool.setVisible(false);
        }
        // A registered button that another view now holds still comes back here, at this view's
        // tool depth.
        if (tool != null && tool.getParent() != this) {
            // This view is not under the pointer but the button's current holder is. The holder is
            // remembered so that notifyChanged lays it out afterwards and it takes the button
            // back.
            if (!pointed && tool.getParent() instanceof BaseNodeView && ((BaseNodeView) tool.getParent()).pointed) {
                pointedHolder = (BaseNodeView) tool.getParent();
            }
            tool.setDepth(toolDepth);
            addChild(tool);
        }
    }

    /**
     * Shows a tool button (registering it if needed) while the editing elements are visible, one
     * that hides itself only while the pointer is over the view.
     */
    public void showTool(ActivityNodeBadge tool) {
        // The tool must not be null here: registerTool ignores null, but the next line reads it.
        registerTool(tool);
        // Unlike showIfPlaced, this does not ask whether the button is placed; showing it here is
        // its placement.
        tool.setVisible(elementVisible && (pointed || !tool.isAutoHide()));
    }


    /**
     * Unregisters a tool button and removes it from the view.
     */
    public void removeTool(ActivityNodeBadge tool) {
        tools.remove(tool);
        removeChild(tool);
    }

    public List<ActivityNodeBadge> getTools() {
        // A read-only view of the live list. It shows later registrations but cannot be changed
        // through it.
        return Collections.unmodifiableList(tools);
    }

    /**
     * Sets the depth of the tool buttons.
     */
    public void setToolDepth(int depth) {
        toolDepth = depth;
        // Registered buttons take the depth now; buttons registered later take it in registerTool.
        for (ActivityNodeBadge tool : tools) {
            tool.setDepth(depth);
        }
    }

    /**
     * Places and shows the view's tool buttons; a view that has tools overrides it.
     */
    protected void updateTools() {
    }


    /**
     * Marks a figure of the view to be painted again, through the component that shows the view.
     */
    public void refreshFigure(ChildFigure figure) {
        // The figure given is not looked at; the whole view is repainted.
        repaint();
    }

    /**
     * Asks the component showing the view to paint it again: tells the listeners of the
     * diagram's view that holds this view (none while the view is not on a diagram's view).
     */
    public void repaint() {
        // Walks up to the nearest PartLookup ancestor; a view not under one repaints nothing.
        for (ChildFigure figure = this; figure != null; figure = figure.getParent()) {
            if (figure instanceof PartLookup) {
                ((PartLookup) figure).fireDiagramChanged();
                return;
            }
        }
    }

    /**
     * Highlights or unhighlights the view's icons.
     */
    public void setIconsHighlighted(boolean highlighted) {
        // Iterates a copy, so a child that changes the list while being highlighted does not break
        // the loop.
        for (ChildFigure child : new ArrayList<ChildFigure>(children)) {
            if (child instanceof IconFigure) {
                child.setHighlighted(highlighted);
            }
        }
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    /**
     * Prepares the view to be shown; a view sets its display options here.
     */
    protected void initDisplay() {
    }

    /**
     * Attaches a child node of the view, as a relation's line.
     */
    protected void handleChild(ChildNode child) {
        attachChild(child);
    }

    /**
     * Makes the node a child of the view unless it is one already.
     */
    protected void attachChild(ChildNode child) {
        if (child.getParent() != this) {
            addChild(child);
        }
    }

    // ---- The parts of a view that the views share ----

    /** The view's presentation, when it is a node (a labelled rectangle). */
    protected LabelPresentation nodePresentation;
    /** The view's presentation, when it is a labelled node. */
    protected LabelPresentation labelPresentation;
    /** The view's own styles, read from the presentation's style map (colours as colours). */
    protected final Map<String, Object> styleMap = new HashMap<String, Object>();
    /** The view's properties, such as its "user_icon". */
    protected final Map<String, Object> properties = new HashMap<String, Object>();
    /** The rectangle that a node view is drawn as, made by {@link #initChildren}. */
    protected BadgeFigure bodyFigure;
    /** The main node of a composite view, made by {@link #prepareMainNode}. */
    protected BadgeFigure mainNode;
    /** The frame around a view's parts, made by {@link #createBoundary}. */
    protected BindingLabelFigure boundary;
    /** A view waiting to be shown in place of the contents. */
    protected ChildFigure pendingView;
    /** The outline that the labels are attached to. */
    protected ChildFigure outline;
    /** The tool a view shows to draw a dependency from it. */
    protected ActivityNodeBadge dependencyTool;
    /** The hyperlink icon and the badge behind it. */
    protected IconFigure hyperlinkIcon;
    protected BadgeFigure hyperlinkBadge;
    /** The icons of the view, placed in its margin. */
    protected IconFigure[] iconNodes;
    /** The markers in the view's corner. */
    protected IconFigure firstCornerMarker;
    protected IconFigure secondCornerMarker;
    /** Whether a view draws its second line. */
    protected boolean secondaryLineEnabled;
    /** The labels of the applied stereotypes, made by {@link #createStereotypeLabels}. */
    protected final List<BindingLabelFigure> stereotypeLabels = new ArrayList<BindingLabelFigure>();
    /** The labels of the presentation's labels, made by {@link #prepareLabels}. */
    protected final List<BindingLabelFigure> labelFigures = new ArrayList<BindingLabelFigure>();
    /** The labels of a part's bindings, made by {@link #buildBindingLabels}. */
    protected final List<BindingLabelFigure> bindingLabels = new ArrayList<BindingLabelFigure>();
    /** Nodes shown besides the main compartments. */
    protected final List<BindingLabelFigure> extraNodes = new ArrayList<BindingLabelFigure>();
    /** The nodes of inherited members. */
    protected final List<BindingLabelFigure> inheritedNodes = new ArrayList<BindingLabelFigure>();
    /** The figures of the view's decorations. */
    protected final List<BindingLabelFigure> decorationFigures = new ArrayList<BindingLabelFigure>();
    /** The figures that make the view's content, gathered by {@link #collectChildFigures}. */
    protected final List<BindingLabelFigure> contentFigures = new ArrayList<BindingLabelFigure>();
    /** The views of the view's children, gathered again by {@link #clearChildViews}. */
    protected final List<BindingLabelFigure> childViewList = new ArrayList<BindingLabelFigure>();
    /** The shapes of the path's segments, added by {@link #addSegments}. */
    protected final List<ClassifierShape> pathSegments = new ArrayList<ClassifierShape>();

    private final List<ChildFigure> shapes = new ArrayList<ChildFigure>();
    private final Map<Integer, Integer> endStyles = new HashMap<Integer, Integer>();
    private boolean updating;
    private boolean inlineEditing;
    private int linkMode;
    private int descriptorOrder;

    // ---- The view's model ----

    /**
     * Makes a model of the view's element and presentation, as the view's figures take.
     */
    protected PresentationModel createModel() {
        Presentation presentation = viewPresentation();
        return new PresentationModel(presentation == null ? null : presentation.getModelElement(), presentation);
    }

    /**
     * Binds the view to an element: the view's model becomes the element with the view's
     * presentation.
     */
    protected void bindObject(EObject object) {
        setModel(new PresentationModel(object, viewPresentation()));
    }

    // ---- Figures, children and lists of figures ----

    /**
     * The live list of the view's figures.
     */
    public List<ChildFigure> getFigures() {
        return children;
    }

    public List<ChildFigure> getChildFigures() {
        return children;
    }

    public List<ChildFigure> getChildNodes() {
        return children;
    }

    /**
     * Adds a figure to the view unless it is one of its figures already; a null figure is left
     * out. A tool button that the view registered is shown, as {@link #showTool} does.
     */
    public void attachFigure(ChildFigure figure) {
        if (figure != null && figure.getParent() != this) {
            addChild(figure);
        }
        // A registered button is shown again as showTool shows it, even when it was already a
        // child. The cast holds because tools holds only ActivityNodeBadge.
        if (figure != null && tools.contains(figure)) {
            showTool((ActivityNodeBadge) figure);
        }
    }

    /**
     * Adds a figure to the view, shown or hidden as the flag says.
     */
    public void attachFigure(ChildFigure figure, boolean visible) {
        attachFigure(figure);
        if (figure != null) {
            // Set after attaching, so the flag wins over the visibility showTool gives a
            // registered button.
            figure.setVisible(visible);
        }
    }

    public void addFigures(Collection<? extends ChildFigure> figures) {
        for (ChildFigure figure : figures) {
            attachFigure(figure);
        }
    }

    /**
     * Takes a figure off the view and stops it listening to the view.
     */
    public void releaseChild(ChildFigure figure) {
        if (figure != null) {
            removeListener(figure);
            removeChild(figure);
        }
    }

    public void releaseChildren(Collection<? extends ChildFigure> figures) {
        if (figures != null) {
            // Iterates a copy, since the list given may change as its figures are removed; callers
            // clear their own list afterwards.
            for (ChildFigure figure : new ArrayList<ChildFigure>(figures)) {
                releaseChild(figure);
            }
        }
    }

    /**
     * Releases the view's shapes: the figures registered with {@link #registerShape}.
     */
    public void releaseShapes() {
        releaseChildren(shapes);
        shapes.clear();
    }

    /**
     * Releases the view's lines: the arrows among its figures.
     */
    public void releaseLines() {
        for (ChildFigure child : new ArrayList<ChildFigure>(children)) {
            if (child instanceof ArrowFigure) {
                releaseChild(child);
            }
        }
    }

    public void disposeIcons() {
        for (ChildFigure child : new ArrayList<ChildFigure>(children)) {
            if (child instanceof IconFigure) {
                releaseChild(child);
            }
        }
    }

    /**
     * Releases the images of the view: its hyperlink icon and badge.
     */
    public void disposeImages() {
        releaseChild(hyperlinkIcon);
        releaseChild(hyperlinkBadge);
        hyperlinkIcon = null;
        hyperlinkBadge = null;
    }

    public void disposeInheritedNodes() {
        releaseChildren(inheritedNodes);
        inheritedNodes.clear();
    }

    public void disposeExtraNodes() {
        releaseChildren(extraNodes);
        extraNodes.clear();
    }

    /**
     * Registers a shape of the view: it hears of the view's changes and is released with the
     * view's shapes.
     */
    public void registerShape(ChildFigure shape) {
        // Listed and made a listener only once.
        if (!shapes.contains(shape)) {
            shapes.add(shape);
            addListener(shape);
        }
    }

    /**
     * Makes the body rectangle of a node view from its presentation, unless it exists.
     */
    protected void initChildren() {
        // The body is made once; its bounds follow the presentation on every call.
        if (bodyFigure == null) {
            bodyFigure = new BadgeFigure();
            bodyFigure.setFilled(true);
            bodyFigure.setModel(getModel());
            addHandle(bodyFigure);
            addChild(bodyFigure);
        }
        updateBounds();
    }

    /**
     * Sets the body's bounds to the presentation's.
     */
    protected void updateBounds() {
        Presentation presentation = viewPresentation();
        if (presentation != null) {
            Area area = presentation.getBounds();
            // The view and its body take the same bounds; without a presentation both keep theirs.
            setBounds(area);
            if (bodyFigure != null) {
                bodyFigure.setBounds(area);
            }
        }
    }

    /**
     * Makes the main node of a composite view, unless it exists.
     */
    protected void prepareMainNode() {
        if (mainNode == null) {
            mainNode = new BadgeFigure();
            mainNode.setModel(getModel());
            mainNode.addListener(this);
            addHandle(mainNode);
            addChild(mainNode);
        }
    }

    /**
     * Shows the main node over the presentation's bounds, as it was made.
     */
    protected void resetMainNode() {
        prepareMainNode();
        Presentation presentation = viewPresentation();
        if (presentation != null) {
            mainNode.setBounds(presentation.getBounds());
        }
        // Restores what other layouts may have changed: shown, selectable and opaque.
        mainNode.setVisible(true);
        mainNode.setSelectable(true);
        mainNode.setTransparent(false);
    }

    /**
     * Gives the main node the presentation's colours.
     */
    protected void resetMainNodeStyle() {
        Presentation presentation = viewPresentation();
        if (mainNode != null && presentation != null) {
            mainNode.setLineColor(ViewStyles.getLineColor(presentation));
            mainNode.setFillColor(ViewStyles.getFillColor(presentation));
        }
    }

    protected void setMainNodeTransparent(boolean transparent) {
        prepareMainNode();
        mainNode.setTransparent(transparent);
    }

    /**
     * Makes the frame around the view's parts, unless it exists: the handle figure at whose
     * corners the selection grips show.
     */
    protected void createBoundary() {
        if (boundary == null) {
            boundary = DiagramFactory.getInstance().createLabel();
            boundary.setModel(getModel());
            addHandle(boundary);
            addChild(boundary);
        }
    }

    // ---- Labels ----

    /**
     * Binds a label figure to a label presentation: the label's model becomes the presentation with
     * its element, and the label shows it as {@link #refreshLabel(BindingLabelFigure, LabelPresentation)}
     * does. A null presentation hides the label.
     */
    protected void bindLabel(BindingLabelFigure label, LabelPresentation presentation) {
        if (label != null && presentation != null) {
            // Only a label and a presentation that are both present are bound again; otherwise the
            // label's model stays.
            label.setModel(new PresentationModel(presentation.getModelElement(), presentation));
        }
        showLabel(label, presentation);
    }

    /**
     * Shows a label presentation in a label figure, whose model (the element it is bound to) stays
     * as it is: the presentation's bounds (an auto-sized free label's size follows its text), text
     * and font. The label is shown while the presentation is visible and has a text; a null
     * presentation hides it.
     */
    protected void refreshLabel(BindingLabelFigure label, LabelPresentation presentation) {
        showLabel(label, presentation);
    }

    private static void showLabel(BindingLabelFigure label, LabelPresentation presentation) {
        if (label == null) {
            return;
        }
        if (presentation == null) {
            label.setVisible(false);
            return;
        }
        // The text is read once and used for both the text and the visibility.
        String text = presentation.getLabel();
        label.setBounds(presentation.getBounds());
        label.setText(text);
        // A presentation without a font leaves the label's font as it was.
        if (presentation.getFont() != null) {
            label.setFont(presentation.getFont());
        }
        // A label without text would paint its empty box over the lines.
        label.setVisible(presentation.isVisible() && text != null && !text.isEmpty());
    }

    /**
     * Shows the label's own presentation in it again.
     */
    protected void refreshLabel(BindingLabelFigure label) {
        if (label != null && label.getModel() instanceof PresentationModel) {
            Presentation presentation = ((PresentationModel) label.getModel()).getPresentation();
            if (presentation instanceof LabelPresentation) {
                refreshLabel(label, (LabelPresentation) presentation);
            }
        }
    }

    /**
     * Makes the label of one of the presentation's labels (the i-th).
     */
    protected BindingLabelFigure createBindingLabel(Presentation model, int i) {
        BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
        // A presentation that is not a LabelPresentation gives a label that is not bound.
        if (model instanceof LabelPresentation) {
            bindLabel(label, (LabelPresentation) model);
        }
        return label;
    }

    /**
     * Makes one label for each label of the presentation, in place of the ones made before.
     */
    protected void prepareLabels() {
        rebuildLabels(labelFigures);
    }

    /**
     * Replaces the figures of the list by one new child label for each label of the presentation,
     * and at least one for each entry of its label map (its applied stereotypes), which the views
     * pair with the figures by index.
     */
    private void rebuildLabels(List<BindingLabelFigure> figures) {
        releaseChildren(figures);
        figures.clear();
        Presentation presentation = viewPresentation();
        if (presentation == null) {
            return;
        }
        List<LabelPresentation> labels = presentation.getLabels();
        // As many figures as the longer of the labels and the label map. Example: 2 labels and 3
        // map entries give 3 figures, the third made with no presentation and so left unbound.
        for (int i = 0; i < Math.max(labels.size(), presentation.getLabelMap().size()); i++) {
            BindingLabelFigure label = createBindingLabel(i < labels.size() ? labels.get(i) : null, i);
            figures.add(label);
            addChild(label);
        }
    }

    /**
     * Makes the labels of a part's bindings: one for each label of the presentation.
     */
    protected void buildBindingLabels() {
        rebuildLabels(bindingLabels);
    }

    public void setBindingLabelsVisible(boolean visible) {
        for (BindingLabelFigure label : bindingLabels) {
            label.setVisible(visible);
        }
    }

    public void setBindingLabelDepth(int depth) {
        depthOf(bindingLabels, depth);
    }

    /**
     * Sets the font style and the colour style of the binding labels.
     */
    public void setBindingLabelStates(int fontStyle, int colorStyle) {
        for (BindingLabelFigure label : bindingLabels) {
            label.setFontStyle(fontStyle);
            label.setColorStyle(colorStyle);
        }
    }

    /**
     * Makes the label of the applied stereotypes, in place of the one made before, when the
     * presentation shows stereotypes and has any, as the view makes its labels
     * ({@link #createBindingLabel}); it stays hidden until a view lays it out
     * ({@link #layoutStereotypes}).
     */
    protected void createStereotypeLabels() {
        releaseChildren(stereotypeLabels);
        stereotypeLabels.clear();
        Presentation presentation = viewPresentation();
        if (presentation == null || !presentation.isStereotypeVisible()) {
            return;
        }
        String stereotypeText = presentation.getStereotypeText();
        if (stereotypeText != null && !stereotypeText.isEmpty()) {
            // Made with no presentation, so it is unbound until the view's model is set on it.
            BindingLabelFigure label = createBindingLabel(null, 0);
            label.setModel(getModel());
            label.setText(stereotypeText);
            label.setFont(presentation.getFont());
            // Hidden until layoutStereotypes places it.
            label.setVisible(false);
            stereotypeLabels.add(label);
            addChild(label);
        }
    }

    /**
     * Shows the stereotypes of the presentation in the stereotype labels.
     */
    protected void updateStereotypeLabels() {
        createStereotypeLabels();
    }

    /**
     * Lays the stereotype labels out in the band that the view's layout leaves above the name box
     * ({@link #labelBox}), aligned as it is; it must be placed first. A view without one places them
     * itself.
     */
    protected void layoutStereotypes() {
        if (labelBox != null) {
            stackStereotypes(labelBox.getX(), labelBox.getY(), labelBox.getWidth());
            setStereotypeAlignment(labelBox.getAlignment(), labelBox.getVerticalAlignment());
        }
    }

    /**
     * Stacks the stereotype labels up from the bottom, each a line of its text high and as wide as
     * given, and shows them.
     */
    protected void stackStereotypes(double x, double bottom, double width) {
        double y = bottom;
        // Walks from the last label upwards, so the last one sits just above the bottom. Example:
        // bottom 100 and two labels 14 high put the second at 86 and the first at 72.
        for (int i = stereotypeLabels.size() - 1; i >= 0; i--) {
            BindingLabelFigure label = stereotypeLabels.get(i);
            // Needs a presentation; stereotype labels are made only while the view has one.
            double height = viewPresentation().getTextHeight(label.getText());
            y -= height;
            label.setBounds(x, y, width, height);
            label.setVisible(true);
        }
    }

    /**
     * Sets the depth of the view's stereotype icons, which a view that has them overrides; its
     * stereotype labels take their depth from {@link #setStereotypeLabelDepth}.
     */
    protected void setStereotypeDepth(int depth) {
    }

    public void setStereotypeLabelDepth(int depth) {
        depthOf(stereotypeLabels, depth);
    }

    public void setStereotypeAnchors(int anchor, int textAnchor) {
        for (BindingLabelFigure label : stereotypeLabels) {
            label.setAnchor(anchor);
            label.setTextAnchor(textAnchor);
        }
    }

    public void setStereotypeSelectionMode(int selectionMode) {
        for (BindingLabelFigure label : stereotypeLabels) {
            label.setSelectionMode(selectionMode);
        }
    }

    public void setStereotypeHandleMode(int handleMode) {
        for (BindingLabelFigure label : stereotypeLabels) {
            label.setHandleMode(handleMode);
        }
    }

    public void setStereotypeAlignment(int alignment, int verticalAlignment) {
        for (BindingLabelFigure label : stereotypeLabels) {
            label.setAlignment(alignment, verticalAlignment);
        }
    }

    public void setStereotypeLayerOrder(int layer) {
        for (BindingLabelFigure label : stereotypeLabels) {
            label.setLayer(layer);
        }
    }

    /**
     * The labels of the view: the label fields that are set, then its other label children.
     */
    protected List<BindingLabelFigure> getLabels() {
        List<BindingLabelFigure> labels = new ArrayList<BindingLabelFigure>();
        // Several of these fields may hold the same figure, which is listed once. Fields come
        // first, then the remaining label children in child order.
        for (BindingLabelFigure candidate : new BindingLabelFigure[] {nameLabel, labelFigure, labelBox, label,
            nameFigure, headerLabel, nameWidget}) {
            if (candidate != null && !labels.contains(candidate)) {
                labels.add(candidate);
            }
        }
        for (ChildFigure child : children) {
            if (child instanceof BindingLabelFigure && !labels.contains(child)) {
                labels.add((BindingLabelFigure) child);
            }
        }
        return labels;
    }

    /**
     * The labels of the view, none when a kind keeps its labels in a list it has not made yet.
     */
    private List<BindingLabelFigure> labelList() {
        List<BindingLabelFigure> labels = getLabels();
        // getLabels may be overridden to return null, which is read as no labels.
        return labels == null ? Collections.<BindingLabelFigure>emptyList() : labels;
    }

    public void setLabelsVisible(boolean visible) {
        for (BindingLabelFigure label : labelList()) {
            label.setVisible(visible);
        }
    }

    /**
     * Shows the labels again at the places their presentations give.
     */
    protected void resetLabels() {
        for (BindingLabelFigure label : labelList()) {
            // A label showing the view's own presentation is a part of the view, which places it.
            Object model = label.getModel();
            if (!(model instanceof PresentationModel)
                    || ((PresentationModel) model).getPresentation() != viewPresentation()) {
                refreshLabel(label);
            }
        }
    }

    protected void setLabelDepth(int depth) {
        depthOf(labelList(), depth);
    }

    public void setNameDepth(int depth) {
        for (BindingLabelFigure label : new BindingLabelFigure[] {nameLabel, nameFigure, nameWidget}) {
            if (label != null) {
                label.setDepth(depth);
            }
        }
    }

    public void setExtraLabelDepth(int depth) {
        depthOf(labelFigures, depth);
    }

    public void setLabelStyles(int fontStyle, int colorStyle) {
        for (BindingLabelFigure label : labelList()) {
            label.setFontStyle(fontStyle);
            label.setColorStyle(colorStyle);
        }
    }

    public void setLabelModes(int layoutMode, int textMode) {
        for (BindingLabelFigure label : labelList()) {
            label.setLayoutMode(layoutMode);
            label.setFontStyle(textMode);
        }
    }

    public void setLabelMode(int layoutMode) {
        for (BindingLabelFigure label : labelList()) {
            label.setLayoutMode(layoutMode);
        }
    }

    public void setTextAlignment(int alignment, int verticalAlignment) {
        for (BindingLabelFigure label : labelList()) {
            label.setAlignment(alignment, verticalAlignment);
        }
    }

    public void setLabelHandleMode(int handleMode) {
        for (BindingLabelFigure label : labelList()) {
            label.setHandleMode(handleMode);
        }
    }

    public void setLabelStackOrder(int order) {
        for (BindingLabelFigure label : labelList()) {
            label.setLayer(order);
        }
    }

    public void setTextLayer(int layer) {
        for (BindingLabelFigure label : labelList()) {
            label.setLayer(layer);
        }
    }

    public void setTitleVisible(boolean visible) {
        if (nameLabel != null) {
            nameLabel.setVisible(visible);
        }
    }

    /**
     * The width of a text in the labels' font.
     */
    protected double getTextWidth(String text) {
        return TextMetrics.getWidth(TextMetrics.DEFAULT_FONT, text);
    }

    protected double getLabelWidth(String text) {
        return getTextWidth(text);
    }

    /**
     * The left of a text centred in the view.
     */
    protected double getLabelX(String text) {
        // Centres the text in the view. Example: a view at x 50, 200 wide, with a text 80 wide
        // gives 50 + (200 - 80) / 2 = 110.
        return getX() + (bounds.width - getLabelWidth(text)) / 2;
    }

    protected double getTextTop() {
        return getY();
    }

    protected double getBodyTop() {
        return getY();
    }

    /**
     * The y where the view's content starts, from which its labels are offset: the top of its
     * presentation (0 without one).
     */
    protected double getBaseOffset() {
        Presentation presentation = viewPresentation();
        // 0 without a presentation.
        return presentation == null ? 0 : presentation.getLocation().y;
    }

    /**
     * The height a view adds to its presentation's; the base adds none.
     */
    protected double getExtraHeight() {
        return 0;
    }

    protected double computeLeftOffset(String text) {
        return getX();
    }

    protected double computeRightWidth(String text) {
        return getTextWidth(text);
    }

    /**
     * The name of an element, or its text when it has none.
     */
    protected String getDisplayName(EObject element) {
        if (element instanceof NamedElement) {
            String name = ((NamedElement) element).getName();
            // A named element without a name gives "", not null.
            return name == null ? "" : name;
        }
        // A null element gives ""; any other object gives its String.valueOf text.
        return element == null ? "" : String.valueOf(element);
    }

    protected String getDisplayText(EObject element) {
        return getDisplayName(element);
    }

    /**
     * The text of the stereotypes applied to an element, as «a, b», or "" when there is none.
     */
    protected String getStereotypeText(EObject element) {
        if (!(element instanceof org.eclipse.uml2.uml.Element)) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (org.eclipse.uml2.uml.Stereotype stereotype : ((org.eclipse.uml2.uml.Element) element).getAppliedStereotypes()) {
            // The first name opens with « and the others are joined with ", ". Example:
            // stereotypes A and B give «A, B».
            text.append(text.length() == 0 ? "\u00ab" : ", ").append(stereotype.getName());
        }
        // Closed with » only when a stereotype was written; none gives "".
        return text.length() == 0 ? "" : text.append("\u00bb").toString();
    }

    // ---- Depths and layers ----

    private static void depthOf(Collection<? extends ChildFigure> figures, int depth) {
        for (ChildFigure figure : figures) {
            if (figure != null) {
                figure.setDepth(depth);
            }
        }
    }

    private List<ChildFigure> childrenOf(Class<?> kind) {
        // A new list, so callers may release the found children while iterating it.
        List<ChildFigure> found = new ArrayList<ChildFigure>();
        for (ChildFigure child : children) {
            if (kind.isInstance(child)) {
                found.add(child);
            }
        }
        return found;
    }

    /**
     * Sets the view's depth from its presentation.
     */
    protected void updateDepth() {
        Presentation presentation = viewPresentation();
        if (presentation != null) {
            setDepth(presentation.getDepth());
        }
    }

    /**
     * Sets the depth of the view's icons and images.
     */
    protected void setDecorationDepth(int depth) {
        depthOf(childrenOf(IconFigure.class), depth);
        depthOf(decorationFigures, depth);
    }

    public void applyIconDepth(int depth) {
        depthOf(childrenOf(IconFigure.class), depth);
    }

    public void applyHyperlinkDepth(int depth) {
        if (hyperlinkIcon != null) {
            hyperlinkIcon.setDepth(depth);
        }
        if (hyperlinkBadge != null) {
            hyperlinkBadge.setDepth(depth);
        }
    }

    public void setMarkerDepth(int depth) {
        if (firstCornerMarker != null) {
            firstCornerMarker.setDepth(depth);
        }
        if (secondCornerMarker != null) {
            secondCornerMarker.setDepth(depth);
        }
    }

    /**
     * Sets the depth of the view's registered shapes (see {@link #registerShape}).
     */
    public void setShapeDepth(int depth) {
        depthOf(shapes, depth);
    }

    public void setBodyDepth(int depth) {
        if (bodyFigure != null) {
            bodyFigure.setDepth(depth);
        }
        if (mainNode != null) {
            mainNode.setDepth(depth);
        }
    }

    /**
     * Sets the depth of the outline that the labels are placed against (see
     * {@link #attachOutline}).
     */
    public void setOutlineDepth(int depth) {
        if (outline != null) {
            outline.setDepth(depth);
        }
    }

    public void setContentDepth(int depth) {
        depthOf(contentFigures, depth);
        if (bodyFigure != null) {
            bodyFigure.setDepth(depth);
        }
    }

    public void setAttachmentDepth(int depth) {
        depthOf(labelFigures, depth);
        depthOf(stereotypeLabels, depth);
    }

    public void setArrowDepth(int depth) {
        depthOf(childrenOf(ArrowFigure.class), depth);
    }

    public void setInheritedDepth(int depth) {
        depthOf(inheritedNodes, depth);
    }

    public void setExtraNodeDepth(int depth) {
        depthOf(extraNodes, depth);
    }

    public void setChildLayer(int layer) {
        for (ChildFigure child : children) {
            child.setLayer(layer);
        }
    }

    public void setArrowLayer(int layer) {
        for (ChildFigure child : childrenOf(ArrowFigure.class)) {
            child.setLayer(layer);
        }
    }

    public void setDecorationLayer(int layer) {
        for (ChildFigure child : childrenOf(IconFigure.class)) {
            child.setLayer(layer);
        }
    }

    /**
     * Sets the layer of the view's shapes and of its labels.
     */
    public void setLayers(int shapeLayer, int labelLayer) {
        for (ChildFigure child : children) {
            child.setLayer(child instanceof BindingLabelFigure ? labelLayer : shapeLayer);
        }
    }

    /**
     * Sets the draw mode of the view's shapes and of its labels.
     */
    public void setDrawModes(int shapeMode, int labelMode) {
        for (ChildFigure child : children) {
            child.setDrawMode(child instanceof BindingLabelFigure ? labelMode : shapeMode);
        }
    }

    /**
     * Sets the style of the view's shapes and of its labels.
     */
    public void setStyles(int shapeStyle, int labelStyle) {
        for (ChildFigure child : children) {
            child.setStyle(child instanceof BindingLabelFigure ? labelStyle : shapeStyle);
        }
    }

    public void setDescriptorOrder(int order) {
        descriptorOrder = order;
    }

    /**
     * Sets the handle mode of the view's shapes and of its labels.
     */
    public void setHandleStyle(int shapeMode, int labelMode) {
        for (ChildFigure child : children) {
            child.setHandleMode(child instanceof BindingLabelFigure ? labelMode : shapeMode);
        }
    }

    public void setBoundsAlignment(int verticalAlignment, int alignment) {
        // The vertical alignment comes first here and is handed on second.
        setAlignment(alignment, verticalAlignment);
    }

    /**
     * Layer hooks: they set the layers or shadows of a view's figures, which a view that has
     * them overrides; the depths are updateDepth's.
     */
    public void refreshLayerOrder() {
    }

    public void updateLayer() {
    }

    public void applyLayer() {
    }

    // ---- Styles ----

    /**
     * The view's line style: its line, fill and text colours.
     */
    public WidgetStyle getLineStyle() {
        return new WidgetStyle(null, new WidgetColor(getTextColor()), new WidgetColor(getLineColor()),
                new WidgetColor(getFillColor()));
    }

    /**
     * The width of the view's lines, as the view draws them; a view that draws lines of another
     * width overrides it.
     */
    protected byte getLineWidth() {
        // Rounded and narrowed to a byte. Example: 1.5 gives 2; a width above 127 does not fit and
        // wraps.
        return (byte) Math.round(lineWidth);
    }

    /**
     * Gives the view the line width it asks for ({@link #getLineWidth}); a negative width keeps
     * the one it has.
     */
    public void applyLineWidth() {
        byte width = getLineWidth();
        // A negative width leaves the line width as it is.
        if (width >= 0) {
            setLineWidth((float) width);
        }
    }

    /**
     * Gives the view the line style of its presentation.
     */
    protected void applyLineType() {
        Presentation presentation = viewPresentation();
        if (presentation != null) {
            setLineStyle(presentation.getLineStyle());
        }
    }

    /**
     * The presentation's line colour; the one set on the view while it has none.
     */
    @Override
    public Color getLineColor() {
        Presentation presentation = viewPresentation();
        // The presentation's colour takes precedence over one set on the view.
        return presentation == null ? super.getLineColor() : ViewStyles.getLineColor(presentation).getColor();
    }

    /**
     * The presentation's fill colour; the one set on the view while it has none.
     */
    @Override
    public Color getFillColor() {
        Presentation presentation = viewPresentation();
        return presentation == null ? super.getFillColor() : ViewStyles.getFillColor(presentation).getColor();
    }

    /**
     * The presentation's text colour; the one set on the view while it has none.
     */
    @Override
    public Color getTextColor() {
        Presentation presentation = viewPresentation();
        return presentation == null ? super.getTextColor() : ViewStyles.getTextColor(presentation).getColor();
    }

    /**
     * Gives the view the colours of its presentation.
     */
    public void applyStyle() {
        Presentation presentation = viewPresentation();
        if (presentation != null) {
            setLineColor(ViewStyles.getLineColor(presentation));
            setFillColor(ViewStyles.getFillColor(presentation));
            setTextColor(ViewStyles.getTextColor(presentation));
        }
    }

    /**
     * Gives the view's figures their default roles and modes; none in the base.
     */
    public void applyDefaults() {
    }

    /**
     * Gives a figure of the view the view's colours.
     */
    protected void applyDefaults(ChildFigure figure) {
        figure.setLineColor(getLineColor());
        figure.setFillColor(getFillColor());
        figure.setTextColor(getTextColor());
    }

    /**
     * Reads the styles of the view's figures from the presentation; none in the base.
     */
    public void updateStyle() {
    }

    /**
     * Gives the view's figures the view's colours.
     */
    protected void refreshStyles() {
        for (ChildFigure child : children) {
            applyDefaults(child);
        }
    }

    public void setArrowLineWidth(float arrowLineWidth) {
        for (ChildFigure child : childrenOf(ArrowFigure.class)) {
            child.setLineWidth(arrowLineWidth);
        }
    }

    /**
     * Sets the style of the source and the target end of the view's line.
     */
    public void setEndStyles(int sourceStyle, int targetStyle) {
        // Key 0 is the source end and key 1 the target end.
        endStyles.put(0, sourceStyle);
        endStyles.put(1, targetStyle);
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    // ---- Visibility, activity and state of the parts ----

    /**
     * Selects or deselects the view; a change shows the selection state of its figures.
     */
    @Override
    public void setSelected(boolean selected) {
        // Compared before the super call: afterwards isSelected() already returns the new value,
        // and every call would look unchanged.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed) {
            setSelectedState(selected);
            updateHandles();
        }
    }

    /**
     * Shows the selection state on the view's figures: each selectable handle figure follows it.
     */
    public void setSelectedState(boolean selected) {
        for (ChildFigure figure : handles) {
            if (figure.isSelectable()) {
                figure.setSelected(selected);
            }
        }
    }

    /**
     * Shows the view's own selection state on its figures again.
     */
    public void setSelectedState() {
        setSelectedState(isSelected());
    }

    /**
     * Shows or hides the view and its content figures; hiding it hides its contents.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Only hiding reaches the contents; showing the view does not show a pending view again.
        if (!visible) {
            hideContents();
        }
        // Content figures follow the view both ways.
        setContentVisible(visible);
    }

    /**
     * Hides what the view holds besides its figures; the base holds nothing more.
     */
    protected void hideContents() {
        if (pendingView != null) {
            pendingView.setVisible(false);
        }
    }

    /**
     * Hides the figures that only some layouts of the view show: its labels, icons and content
     * figures.
     */
    protected void hideFigures() {
        setLabelsVisible(false);
        setDecorationsVisible(false);
        setContentVisible(false);
    }

    /**
     * Shows or hides the view's content figures.
     */
    protected void setContentVisible(boolean visible) {
        for (ChildFigure figure : contentFigures) {
            figure.setVisible(visible);
        }
    }

    public void setPartsVisible(boolean visible) {
        for (ChildFigure child : children) {
            child.setVisible(visible);
        }
    }

    protected void showChildren() {
        setPartsVisible(true);
    }

    /**
     * Activates or deactivates the view; its figures follow.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        setActivated(active);
    }

    /**
     * Activates or deactivates the view's figures.
     */
    public void setActivated(boolean activated) {
        for (ChildFigure child : children) {
            child.setActive(activated);
        }
    }

    public void setDecorationsVisible(boolean visible) {
        for (ChildFigure child : childrenOf(IconFigure.class)) {
            child.setVisible(visible);
        }
    }

    /**
     * Shows or hides the view's decoration figures; its other icons (the hyperlink icons of its
     * members) keep the visibility that their own layout gives them.
     */
    public void setDecorationVisibleInternal(boolean visible) {
        for (ChildFigure figure : decorationFigures) {
            figure.setVisible(visible);
        }
    }

    public void setHighlightedInternal(boolean highlighted) {
        setHighlighted(highlighted);
    }

    public void setBaseNodeVisible(boolean visible) {
        if (bodyFigure != null) {
            bodyFigure.setVisible(visible);
        }
    }

    public void setShapeEnabled(boolean shapeEnabled) {
        for (ChildFigure shape : childrenOf(ShapeFigure.class)) {
            shape.setEnabled(shapeEnabled);
        }
    }

    public void setChildHandlesVisible(boolean visible) {
        for (ChildFigure child : children) {
            if (child instanceof BaseNodeView) {
                ((BaseNodeView) child).setElementVisible(visible);
            }
        }
    }

    /**
     * Shows the grips of the handle figures as {@link #updateHandles()} does, or hides them.
     */
    public void setTabHandlesVisible(boolean visible) {
        // Grips show only while asked for, the view is selected and its editing elements are
        // visible.
        updateHandles(visible && isSelected() && elementVisible);
    }

    /**
     * Whether the selection of the view is shown: it is selected and its editing elements are.
     */
    public boolean isSelectionVisible() {
        return isSelected() && isElementVisible();
    }

    /**
     * The figures of the view that are selected.
     */
    public List<ChildFigure> getSelectedFigures() {
        List<ChildFigure> selected = new ArrayList<ChildFigure>();
        for (ChildFigure child : children) {
            if (child.isSelected()) {
                selected.add(child);
            }
        }
        return selected;
    }

    /**
     * Whether one of the view's labels is being edited in place.
     */
    public boolean isEditing() {
        return inlineEditing;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Whether the view shows compactly: it is smaller than its label's text.
     */
    protected boolean isCompact() {
        // The view is compact when the name label is wider than the view.
        return nameLabel != null && nameLabel.getWidth() > bounds.width;
    }

    /**
     * Whether the view lays itself out plainly, without icons.
     */
    protected boolean isPlainLayout() {
        return childrenOf(IconFigure.class).isEmpty();
    }

    /**
     * Whether a note documents the view's element.
     */
    protected boolean hasDocumentationNote() {
        Presentation presentation = viewPresentation();
        return presentation != null && presentation.getModelElement() != null
                && !presentation.getModelElement().getOwnedComments().isEmpty();
    }

    // ---- Child nodes ----

    /**
     * Takes a child node off the view.
     */
    public void removeNode(ChildNode child) {
        releaseChild(child);
    }

    /**
     * Whether a child node's changes are handed on to the view: it is one of the view's figures.
     */
    protected boolean shouldForward(ChildNode child) {
        return child.getParent() == this;
    }

    /**
     * Hands the selection of the view to its figures.
     */
    protected void propagateSelection(boolean selected) {
        for (ChildFigure child : children) {
            child.setSelected(selected);
        }
    }

    /**
     * Releases the view's nodes: its shapes, stereotype labels and label figures.
     */
    protected void removeNodes() {
        releaseShapes();
        releaseChildren(stereotypeLabels);
        stereotypeLabels.clear();
        releaseChildren(labelFigures);
        labelFigures.clear();
    }

    /**
     * Removes the view's nodes unless one of its labels is being edited.
     */
    protected void removeUnlessEditing() {
        if (!isEditing()) {
            removeNodes();
        }
    }

    /**
     * Makes the view's base figures again: the body made from the presentation.
     */
    protected void resetFigures() {
        if (bodyFigure != null) {
            // The old body is released first, since initChildren makes one only while the field is
            // null.
            releaseChild(bodyFigure);
            bodyFigure = null;
        }
        initChildren();
    }

    public void resetFigureList() {
        contentFigures.clear();
    }

    /**
     * Gathers the view's label children as its content figures.
     */
    public void collectChildFigures() {
        for (ChildFigure child : children) {
            // A child is listed once even when gathered several times.
            if (child instanceof BindingLabelFigure && !contentFigures.contains(child)) {
                contentFigures.add((BindingLabelFigure) child);
            }
        }
    }

    /**
     * Takes the child views off the view, to be gathered again.
     */
    public void clearChildViews() {
        releaseChildren(childViewList);
        childViewList.clear();
    }

    /**
     * Attaches the outline to the view, so the labels are placed against it.
     */
    protected void attachOutline(ChildFigure figure) {
        outline = figure;
        attachFigure(figure);
    }

    /**
     * Binds the view to an element shown by a presentation, in the display mode given.
     */
    protected void bindPresentation(org.eclipse.uml2.uml.Element element, Presentation presentation, int mode) {
        setModel(new PresentationModel(element, presentation));
        setDrawMode(mode);
    }

    /**
     * Binds the view to the type of a connector's association: the type becomes the view's
     * element, with the view's presentation.
     */
    protected void bindAssociation(org.eclipse.uml2.uml.Association association) {
        if (association != null) {
            // A null association leaves the view bound as it was.
            bindObject(association);
        }
    }

    /**
     * Binds the view to a classifier: the classifier becomes the view's element.
     */
    protected void applyClassifier(org.eclipse.uml2.uml.Classifier classifier) {
        if (classifier != null) {
            bindObject(classifier);
        }
    }

    /**
     * Shows the icon of a classifier's stereotypes as the view's decoration.
     */
    protected void updateClassifierIcon(org.eclipse.uml2.uml.Classifier classifier) {
        setDecorationsVisible(classifier != null && !classifier.getAppliedStereotypes().isEmpty());
    }

    // ---- Jump lines and path segments of a relation ----

    /** The arcs drawn where the relation's line jumps over another. */
    protected final List<ClassifierShape> jumpShapes = new ArrayList<ClassifierShape>();
    private final Map<Point2, ClassifierShape> jumps = new HashMap<Point2, ClassifierShape>();

    /** The size of the arc drawn where a line jumps over another. */
    public static final double JUMP_SIZE = 8.0;

    /**
     * Adds an arc at each crossing point that has none yet.
     */
    protected void addJumpLines(Map<Point2, ArrowFigure> crossings) {
        for (Point2 point : crossings.keySet()) {
            // A crossing that already has an arc keeps it, so arcs are not duplicated from one
            // pass to the next.
            if (!jumps.containsKey(point)) {
                // The arc's box is JUMP_SIZE square and centred on the crossing. Example: a
                // crossing at (100,50) gives a box at (96,46), 8 by 8.
                ClassifierShape shape = new ClassifierShape(point.x - JUMP_SIZE / 2, point.y - JUMP_SIZE / 2,
                        JUMP_SIZE, JUMP_SIZE, 0, 180, java.awt.geom.Arc2D.OPEN);
                jumps.put(point, shape);
                jumpShapes.add(shape);
            }
        }
    }

    /**
     * Removes the arcs of the crossing points that are gone.
     */
    protected void removeJumpLines(Map<Point2, ArrowFigure> crossings) {
        // Iterates a copy of the keys, since entries are removed in the loop.
        for (Point2 point : new ArrayList<Point2>(jumps.keySet())) {
            if (!crossings.containsKey(point)) {
                ClassifierShape shape = jumps.remove(point);
                jumpShapes.remove(shape);
                removeChild(shape);
            }
        }
    }

    /**
     * Adds the shapes of the path's segments to the view.
     */
    protected void addSegments(ClassifierShape[] segments) {
        for (ClassifierShape segment : segments) {
            // Appended, so segments added before stay in the list.
            pathSegments.add(segment);
            addChild(segment);
        }
    }

    /**
     * Makes the path's segments part of the view for good: they become selectable.
     */
    protected void commitSegments() {
        for (ClassifierShape segment : pathSegments) {
            segment.setSelectable(true);
        }
    }

    /**
     * Takes the segments the selection holds, by index, into the view's path.
     */
    protected void copySegments(Map<Integer, List<net.dalvavo.golf.geom2D.PathSegment>> selection) {
        updatePoints(selection);
    }

    /**
     * Shows the path's segments that the selection holds and hides the others.
     */
    protected void updatePoints(Map<Integer, List<net.dalvavo.golf.geom2D.PathSegment>> selection) {
        for (int i = 0; i < pathSegments.size(); i++) {
            // The segment at index i shows only while the selection has the key i.
            pathSegments.get(i).setVisible(selection.containsKey(i));
        }
    }

    // ---- The diagram view: the root of the views ----

    /**
     * The view of the whole diagram that holds this view: its outermost view.
     */
    public BaseNodeView getDiagram() {
        BaseNodeView root = this;
        // Keeps climbing past the first view to the outermost one, skipping figures in between
        // that are not views. A view with no view above it is its own diagram.
        for (ChildFigure parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof BaseNodeView) {
                root = (BaseNodeView) parent;
            }
        }
        return root;
    }

    /**
     * The views of this diagram view that show the same element as the view, the view left out.
     */
    public List<ChildFigure> relatedOf(BaseNodeView view) {
        List<ChildFigure> related = new ArrayList<ChildFigure>();
        Presentation presentation = view.viewPresentation();
        if (presentation == null || presentation.getModelElement() == null) {
            return related;
        }
        // Only this view's direct children are searched, and elements are compared by identity.
        for (ChildFigure child : children) {
            if (child != view && child instanceof BaseNodeView) {
                Presentation other = ((BaseNodeView) child).viewPresentation();
                if (other != null && other.getModelElement() == presentation.getModelElement()) {
                    related.add(child);
                }
            }
        }
        return related;
    }

    /**
     * The views of this diagram view whose presentation the view's presentation holds, such as
     * the pins at a relation's ends.
     */
    public List<ChildFigure> pinsOf(BaseNodeView view) {
        List<ChildFigure> pins = new ArrayList<ChildFigure>();
        Presentation presentation = view.viewPresentation();
        for (ChildFigure child : children) {
            if (child != view && child instanceof BaseNodeView && presentation != null) {
                Presentation other = ((BaseNodeView) child).viewPresentation();
                // A pin is a direct child whose presentation's parent is the given view's
                // presentation; without a presentation there is none.
                if (other != null && other.getParent() == presentation) {
                    pins.add(child);
                }
            }
        }
        return pins;
    }

    // ---- Building and laying out: template hooks ----

    /**
     * Lays the view out as it is by default: the figures of the other layouts hidden, the labels
     * shown, all placed from the presentation, the name showing its label across its top.
     */
    protected void showDefaultLayout() {
        // Hides the figures of the other layouts, labels among them, then shows the labels again,
        // so icons and content figures stay hidden.
        hideFigures();
        setLabelsVisible(true);
        refreshLayout();
        Presentation presentation = viewPresentation();
        BindingLabelFigure name = getNameFigure();
        if (presentation != null && name != null) {
            name.setText(presentation.getLabel());
            // The name runs across the whole presentation width at its top, one label line high.
            name.setBounds(presentation.getLocation().x, getBaseOffset(), presentation.getWidth(),
                    presentation.getLabelHeight());
        }
    }

    /**
     * Shows the tabs of the view: their handles.
     */
    protected void showTabs() {
        setTabHandlesVisible(true);
    }

    /**
     * Sets up a label of the view: its model, its text and its title.
     */
    protected void configureLabel(PresentationModel model, int index, String labelString, String title,
            BindingLabelFigure label) {
        label.setModel(model);
        label.setText(labelString);
        label.setTitle(title);
    }

    /**
     * Makes the view's sub-views; none in the base.
     */
    public void createSubviews() {
    }

    /**
     * Makes the view's children for the element; none in the base.
     */
    protected void setupChildren(EObject element) {
    }

    /**
     * Makes the view's decorations, such as its buttons; none in the base.
     */
    protected void createDecorations() {
    }

    /**
     * Makes the view's extra figures; none in the base.
     */
    protected void createExtras() {
    }

    protected void createExtraShapes() {
    }

    /**
     * Registers the view's figures as the ones whose handles it shows.
     */
    protected void createHandles() {
        for (ChildFigure child : children) {
            // Only shape figures become handles; labels and other figures get no grips.
            if (child instanceof ShapeFigure) {
                addHandle(child);
            }
        }
    }

    /**
     * Makes the line of the keywords and stereotypes written above the name (the presentation's
     * stereotype text), kept from one update to the next; none when the text is empty.
     */
    protected void createInheritedNodes() {
        Presentation presentation = viewPresentation();
        // A missing presentation or hidden stereotypes count as an empty text, which removes the
        // node.
        syncTextNode(inheritedNodes, presentation == null || !presentation.isStereotypeVisible() ? ""
                : presentation.getStereotypeText());
    }

    /**
     * Makes the line of the properties written under the stereotypes (the presentation's property
     * text, such as {abstract}); none when the text is empty.
     */
    protected void createExtraNodes() {
        Presentation presentation = viewPresentation();
        syncTextNode(extraNodes, presentation instanceof LabelPresentation
                ? ((LabelPresentation) presentation).getPropertyText() : "");
    }

    /**
     * Keeps one centred label of the text among the nodes, in the presentation's font, hidden
     * until laid out; none for an empty text.
     */
    private void syncTextNode(List<BindingLabelFigure> nodes, String text) {
        // An empty or null text releases the node, so nothing is shown for it.
        if (text == null || text.isEmpty()) {
            releaseChildren(nodes);
            nodes.clear();
            return;
        }
        // The node is made once and reused on later updates.
        if (nodes.isEmpty()) {
            BindingLabelFigure node = DiagramFactory.getInstance().createLabel();
            node.setModel(getModel());
            node.setAlignment(BindingLabelFigure.ALIGN_CENTER);
            nodes.add(node);
            addChild(node);
        }
        BindingLabelFigure node = nodes.get(0);
        // The presentation is not null here: without one the callers pass "" and the method
        // returns above.
        node.setFont(viewPresentation().getFont());
        node.setText(text);
        // Hidden until layoutInheritedNodes or layoutExtraNodes places it.
        node.setVisible(false);
    }

    /**
     * Makes the hyperlink icon of the view, unless it exists.
     */
    protected void initHyperlinkIcon() {
        if (hyperlinkIcon == null) {
            hyperlinkIcon = new IconFigure(null);
            hyperlinkIcon.setVisible(false);
            addChild(hyperlinkIcon);
        }
    }

    /**
     * Sets the flags of the view's figures: they take the view's.
     */
    protected void initFigureFlags() {
        for (ChildFigure child : children) {
            child.setFlags(getFlags());
        }
    }

    /**
     * Makes the markers in the view's corner, unless they exist.
     */
    protected void buildMarkers() {
        if (firstCornerMarker == null) {
            firstCornerMarker = new IconFigure(null);
            secondCornerMarker = new IconFigure(null);
            addChild(firstCornerMarker);
            addChild(secondCornerMarker);
        }
    }

    /**
     * Makes the figure that shows the tagged values, unless it exists: a label of the view.
     */
    protected void ensureTaggedValueFigure() {
        // Labels are prepared only once; an existing list is kept even after the presentation's
        // labels change.
        if (labelFigures.isEmpty()) {
            prepareLabels();
        }
    }

    protected void attachLiterals() {
        addFigures(labelFigures);
    }

    /**
     * Lays the view out: its body and labels take the presentation's bounds and texts again.
     */
    protected void refreshLayout() {
        updateBounds();
        resetLabels();
    }

    /**
     * Lays the view's children out, their depths among them; nothing in the base.
     */
    public void layoutChildren() {
    }

    /**
     * Places the view's icon at the top right corner of the view.
     */
    protected void layoutIcon() {
        double x = bounds.getMaxX();
        for (ChildFigure icon : childrenOf(IconFigure.class)) {
            // Icons are placed right to left from the right edge, in child order. Example: a right
            // edge at 200 and two icons 16 wide put them at 184 and 168.
            x -= ((IconFigure) icon).getWidth();
            icon.setLocation(x, bounds.y);
        }
    }

    protected void layoutHyperlinkIcon() {
        if (hyperlinkIcon != null) {
            // Placed inside the view's bottom right corner.
            hyperlinkIcon.setLocation(bounds.getMaxX() - hyperlinkIcon.getWidth(), bounds.getMaxY() - hyperlinkIcon.getHeight());
        }
        if (hyperlinkBadge != null && hyperlinkIcon != null) {
            // The badge lies exactly under the icon, and only while both exist.
            hyperlinkBadge.setBounds(hyperlinkIcon.getBounds());
        }
    }

    /**
     * Lays the extras out: the stereotype label, made again, in its band, and the hyperlink icon.
     */
    protected void layoutExtras() {
        updateStereotypeLabels();
        layoutStereotypes();
        layoutHyperlinkIcon();
    }

    /**
     * Lays the tagged values out: the labels of the presentation's labels (made by
     * {@link #ensureTaggedValueFigure}) at their presentations' places, and the stereotypes in
     * their band ({@link #layoutStereotypes}). The view's own labels keep the places the view gave
     * them.
     */
    protected void layoutTaggedValues() {
        for (BindingLabelFigure label : labelFigures) {
            refreshLabel(label);
        }
        updateStereotypeLabels();
        layoutStereotypes();
    }

    /**
     * Stacks the nodes from the top, one under the other, each a line of its text high and as
     * wide as the presentation (the view when it has none); returns the y under the last.
     */
    private double stack(List<BindingLabelFigure> nodes, double top) {
        Presentation presentation = viewPresentation();
        // A LabelPresentation gives the width and the line heights; otherwise the view's bounds
        // and the node's own font do.
        Area area = presentation instanceof LabelPresentation ? presentation.getBounds() : getBounds();
        double y = top;
        for (BindingLabelFigure node : nodes) {
            double height = presentation instanceof LabelPresentation ? presentation.getTextHeight(node.getText())
                    : TextMetrics.getHeight(node.getFont(), node.getText());
            node.setBounds(area.x, y, area.width, height);
            node.setVisible(true);
            y += height;
        }
        return y;
    }

    protected void layoutInheritedNodes() {
        stack(inheritedNodes, getBodyTop());
    }

    /**
     * Stacks the extra nodes under the inherited ones.
     */
    protected void layoutExtraNodes() {
        // The inherited nodes are stacked again to find where the extra nodes start, and they are
        // shown as well.
        stack(extraNodes, stack(inheritedNodes, getBodyTop()));
    }

    protected void updateCornerMarkers() {
        buildMarkers();
        layoutCornerMarkers();
    }

    /**
     * Places the corner markers at the view's top right corner.
     */
    protected void layoutCornerMarkers() {
        if (firstCornerMarker != null) {
            // Both markers go to the same point, with their left edge on the view's right edge and
            // their bottom on its top.
            firstCornerMarker.setLocation(bounds.getMaxX(), bounds.y - firstCornerMarker.getHeight());
        }
        if (secondCornerMarker != null) {
            secondCornerMarker.setLocation(bounds.getMaxX(), bounds.y - secondCornerMarker.getHeight());
        }
    }

    /**
     * Updates the view's decorations, such as its handles or its icon form; none in the base.
     */
    protected void updateDecorations() {
    }

    protected void refreshDecorations() {
    }

    protected void refreshAnnotations() {
    }

    /**
     * Shows the element's extensions, its applied stereotypes, in the stereotype labels, in the
     * presentation's font.
     */
    protected void updateExtensions() {
        Presentation presentation = viewPresentation();
        for (BindingLabelFigure label : stereotypeLabels) {
            if (presentation != null) {
                label.setFont(presentation.getFont());
            }
        }
    }

    /**
     * Lays the text lines out: the stereotype labels one under the other from
     * {@link #getTextTop}, each at {@link #getLabelX} of its text and {@link #getLabelWidth} of it
     * wide.
     */
    protected void updateTexts() {
        double y = getTextTop();
        for (BindingLabelFigure label : stereotypeLabels) {
            String text = label.getText();
            double height = label.getTextHeight();
            label.setBounds(getLabelX(text), y, getLabelWidth(text), height);
            label.setVisible(true);
            y += height;
        }
    }

    protected void refreshTopLabel() {
        refreshLabel(nameLabel);
    }

    protected void refreshValueLabel() {
        refreshLabel(labelFigure);
    }

    protected void updateBindingLabels() {
        for (BindingLabelFigure label : bindingLabels) {
            refreshLabel(label);
        }
    }

    protected void updateLabelVisibility() {
        setLabelsVisible(isVisible());
    }

    protected void refreshVisibility() {
        Presentation presentation = viewPresentation();
        if (presentation != null) {
            setVisible(presentation.isVisible());
        }
    }

    protected void refreshAttachments() {
        for (ChildFigure figure : getListeners()) {
            if (figure instanceof BindingLabelFigure) {
                refreshLabel((BindingLabelFigure) figure);
            }
        }
    }

    /**
     * Shows the view's highlight on its icons.
     */
    protected void updateHighlight() {
        setIconsHighlighted(isHighlighted());
    }

    // ---- More parts, tools and figures of a view ----

    /** The shape drawn inside the view's body. */
    protected BindingLabelFigure innerShape;
    private double labelMargin;

    /**
     * Hides a tool button and drops it, as {@link #removeTool} does.
     */
    public void hideTool(ActivityNodeBadge tool) {
        removeTool(tool);
        tool.setVisible(false);
    }

    /**
     * Adds a shape to the view and registers it as one of the view's shapes.
     */
    public void addShape(ChildFigure shape) {
        attachFigure(shape);
        registerShape(shape);
    }

    /**
     * Attaches the outline, shown or hidden as the flag says.
     */
    protected void addOutline(ChildFigure figure, boolean visible) {
        attachOutline(figure);
        if (figure != null) {
            figure.setVisible(visible);
        }
    }

    /**
     * Raises a figure of the view over its siblings: it takes a depth smaller than theirs.
     */
    public void bringToFront(ChildFigure figure) {
        int depth = figure.getDepth();
        for (ChildFigure child : children) {
            if (child != figure) {
                // The figure takes one less than the smallest sibling depth. Example: siblings at
                // 3 and 5 with the figure at 4 give 2. The depth only ever goes down; a figure
                // already lower keeps its own.
                depth = Math.min(depth, child.getDepth() - 1);
            }
        }
        figure.setDepth(depth);
    }

    /**
     * Marks a child of the view to be painted again.
     */
    protected void refreshChild(ChildFigure child) {
        refreshFigure(child);
    }

    /**
     * The figure that shows the view's name.
     */
    public BindingLabelFigure getNameFigure() {
        // nameFigure is preferred over nameLabel when both are set.
        return nameFigure != null ? nameFigure : nameLabel;
    }

    /**
     * Whether the view is being edited: it is editable and one of its labels is edited in place.
     */
    public boolean isEditMode() {
        return isEditable() && isEditing();
    }

    /**
     * Whether the view may edit the presentation: neither is locked.
     */
    protected boolean canEdit(Presentation presentation) {
        return presentation != null && !presentation.isLocked() && !isLocked();
    }

    /**
     * The index of the label among the given ones whose editor is open, or -1.
     */
    protected int indexOfEditing(List<BindingLabelFigure> labels) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).isEditorVisible()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Where new views of elements go among the views: after the last view whose element is
     * still one of the elements, in the elements' order.
     */
    protected int indexOfInsertion(List<BindingLabelFigure> views, List<?> elements) {
        int index = 0;
        for (int i = 0; i < views.size(); i++) {
            Object model = views.get(i).getModel();
            Object element = model instanceof PresentationModel ? ((PresentationModel) model).getModelElement() : null;
            // Example: views of a, x and b with the elements a and b give 3; no view of any
            // element gives 0.
            if (elements.contains(element)) {
                index = i + 1;
            }
        }
        return index;
    }

    public void hideAll(List<?> figures) {
        for (Object figure : figures) {
            if (figure instanceof ChildFigure) {
                ((ChildFigure) figure).setVisible(false);
            }
        }
    }

    public void attachAll(List<?> figures) {
        for (Object figure : figures) {
            if (figure instanceof ChildFigure) {
                attachFigure((ChildFigure) figure);
            }
        }
    }

    /**
     * Sets the anchor of the ends of the view's lines.
     */
    public void setEndAlignments(int sourceAnchor, int targetAnchor) {
        for (ChildFigure child : childrenOf(ArrowFigure.class)) {
            child.setAlignment(sourceAnchor, targetAnchor);
        }
        setEndStyles(sourceAnchor, targetAnchor);
    }

    public void setLineHandleMode(int handleMode) {
        for (ChildFigure child : childrenOf(ArrowFigure.class)) {
            child.setHandleMode(handleMode);
        }
    }

    public void setPointHandleMode(int handleMode) {
        for (ChildFigure child : childrenOf(ArrowFigure.class)) {
            child.setSelectionMode(handleMode);
        }
    }

    /**
     * Sets the margins of the view's labels: around their border and around their text.
     */
    public void setLabelMargins(int borderMargin, int textMargin) {
        // This sum is what getLabelMargin reports.
        labelMargin = borderMargin + textMargin;
        for (BindingLabelFigure label : labelList()) {
            // The border margin is narrowed to a byte, so it must lie in -128..127.
            label.setBorderMargin((byte) borderMargin);
            label.setMargin(textMargin);
        }
    }

    /**
     * The space the labels keep around their text, as set by {@link #setLabelMargins}.
     */
    public double getLabelMargin() {
        return labelMargin;
    }

    /**
     * Removes the arcs of all the line's crossings.
     */
    protected void resetJumpLines() {
        // An empty map of crossings removes every arc.
        removeJumpLines(Collections.<Point2, ArrowFigure>emptyMap());
    }

    /**
     * The points where the view's lines cross the other lines of the diagram, each with the line
     * it crosses.
     */
    protected Map<Point2, ArrowFigure> computeJumpLines() {
        Map<Point2, ArrowFigure> crossings = new HashMap<Point2, ArrowFigure>();
        List<ChildFigure> own = childrenOf(ArrowFigure.class);
        List<ArrowFigure> others = new ArrayList<ArrowFigure>();
        // The other lines come from the whole diagram view, not only this view. This view's own
        // arrows are left out, so a line never jumps over itself.
        collectArrows(getDiagram(), own, others);
        for (ChildFigure line : own) {
            Point2[] points = ((ArrowFigure) line).getPoints();
            for (ArrowFigure other : others) {
                Point2[] otherPoints = other.getPoints();
                // A line with no points, or fewer than two, has no segment and adds nothing.
                for (int i = 0; points != null && i + 1 < points.length; i++) {
                    for (int j = 0; otherPoints != null && j + 1 < otherPoints.length; j++) {
                        Point2 crossing = crossing(points[i], points[i + 1], otherPoints[j], otherPoints[j + 1]);
                        if (crossing != null) {
                            // When several lines cross at the same point, the map keeps the one
                            // found last.
                            crossings.put(crossing, other);
                        }
                    }
                }
            }
        }
        return crossings;
    }

    private static void collectArrows(ChildFigure figure, List<ChildFigure> own, List<ArrowFigure> arrows) {
        for (ChildFigure child : figure.children) {
            if (child instanceof ArrowFigure && !own.contains(child)) {
                arrows.add((ArrowFigure) child);
            }
            collectArrows(child, own, arrows);
        }
    }

    /**
     * Where two segments cross, or null when they do not (or only touch at an end).
     */
    private static Point2 crossing(Point2 a, Point2 b, Point2 c, Point2 d) {
        // Cross product of the two directions; zero means parallel or collinear segments, which
        // count as not crossing instead of being divided by.
        double denominator = (b.x - a.x) * (d.y - c.y) - (b.y - a.y) * (d.x - c.x);
        if (denominator == 0) {
            return null;
        }
        double t = ((c.x - a.x) * (d.y - c.y) - (c.y - a.y) * (d.x - c.x)) / denominator;
        double u = ((c.x - a.x) * (b.y - a.y) - (c.y - a.y) * (b.x - a.x)) / denominator;
        // Both parameters must lie strictly between 0 and 1, so segments that only meet at an end
        // give no crossing. Example: (0,0)-(10,0) and (5,-5)-(5,5) give t = u = 0.5 and the
        // crossing (5,0).
        if (t <= 0 || t >= 1 || u <= 0 || u >= 1) {
            return null;
        }
        return new Point2(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
    }

    private Point2 anchorPoint;

    public void setAnchor(Point2 anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    /**
     * Binds a shape to a presentation drawn with the view (such as the note of an extend's
     * condition): the shape keeps its element, takes the presentation and shows it at its bounds,
     * a label shape with the presentation's text and font. The shape is shown while the
     * presentation is visible; a null presentation hides it.
     */
    protected void bindShape(ChildFigure shape, Presentation presentation) {
        if (shape == null) {
            return;
        }
        if (presentation == null) {
            shape.setVisible(false);
            return;
        }
        Object model = shape.getModel();
        // A shape that is already bound keeps its element; an unbound one takes the
        // presentation's.
        shape.setModel(new PresentationModel(model instanceof PresentationModel
                ? ((PresentationModel) model).getModelElement() : presentation.getModelElement(), presentation));
        shape.setBounds(presentation.getBounds());
        if (shape instanceof BindingLabelFigure) {
            ((BindingLabelFigure) shape).setText(presentation.getLabel());
            if (presentation.getFont() != null) {
                ((BindingLabelFigure) shape).setFont(presentation.getFont());
            }
        }
        // Visibility follows the presentation alone; unlike showLabel, an empty text does not hide
        // the shape.
        shape.setVisible(presentation.isVisible());
    }

    /**
     * Attaches a label of the view and shows a label presentation in it.
     */
    protected void handleChild(BindingLabelFigure label, LabelPresentation presentation) {
        attachFigure(label);
        bindLabel(label, presentation);
    }

    /**
     * The top of the view's icons: the view's top, which is its presentation's.
     */
    protected double getIconY() {
        Presentation presentation = viewPresentation();
        // Without a presentation, the view's own top is used.
        return presentation != null ? presentation.getLocation().y : bounds.y;
    }
}
