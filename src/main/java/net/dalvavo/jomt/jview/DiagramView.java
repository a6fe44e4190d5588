package net.dalvavo.jomt.jview;

import app.diagram.view.ActivityNodeBadge;
import app.diagram.view.AppContext;
import app.diagram.view.AssistContainer;
import app.diagram.view.AssistHost;
import app.diagram.view.AssociationEdgeView;
import app.diagram.view.BaseNodeView;
import app.diagram.view.CanvasContext;
import app.diagram.view.ChildFigure;
import app.diagram.view.ConnectorRoute;
import app.diagram.view.DrawOptions;
import app.diagram.view.MessageBundle;
import app.diagram.view.PartLookup;
import app.diagram.view.ToolButton;
import app.diagram.view.ZoomModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.dalvavo.golf.control.CommandAction;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.LineSegment;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.SelectionModel;
import net.dalvavo.golf.widget.WidgetContext;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.CreateMode;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.SequenceMessagePresentation;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jomt.jutil.GeometryUtil;

/**
 * The component that shows one diagram: it paints the figures of its layer, zoomed by its zoom
 * model, and is painted again, at the diagram's zoomed size, when the diagram's views or the zoom
 * change; the figures read the visible part of the diagram, not the part being painted. A double
 * click edits the label under the pointer in place; pressing on a relation's end or segment
 * drags it; moving the pointer lays out the views under it again, with their tool buttons (one
 * that hides itself shows only while the pointer is over its view), and pressing a tool button
 * runs its command.
 */
@SuppressWarnings("serial")
public class DiagramView extends JComponent implements WidgetContext, AssistContainer {

    private final UMLDiagram diagram;
    /**
     * Every zoom change resizes the component to the diagram at the new zoom, so the scroll pane's
     * range follows it.
     */
    private final ZoomModel zoomModel = new ZoomModel() {
        @Override
        public void setZoom(double zoom) {
            super.setZoom(zoom);
            fitToDiagram();
            repaint();
        }
    };
    private final FigureLayer layer = new FigureLayer(this);
    private final SelectionModel selectionModel = new SelectionModel();

    private final PartLookup partLookup;

    /**
     * Shows the diagram: its view ({@link PartLookup}), held open while this component shows it
     * and told by the diagram's controller of the presentations added and removed, lies on the
     * layer, with the grid as the preferences say.
     */
    public DiagramView(UMLDiagram diagram) {
        this.diagram = diagram;
        setBackground(Color.WHITE);
        setOpaque(true);
        partLookup = new PartLookup(diagram);
        // Held until the editor frame's closing releases it.
        partLookup.acquire();
        partLookup.setEditable(true);
        partLookup.setElementsVisible(true);
        partLookup.setController(diagram.getController());
        partLookup.updateGridVisibility();
        // The first figure on the layer, so a dragged route added later paints over it.
        layer.addFigure(partLookup);
        fitToDiagram();
        // Bounds are recomputed from the diagram's elements before fitting, since fitToDiagram
        // only reads them.
        partLookup.addListener(event -> {
            partLookup.updateBounds(diagram.getDiagramElements());
            fitToDiagram();
            repaint();
        });
        // Field initializers run before this body, so pointer is already set though declared
        // further down.
        addMouseListener(pointer);
        addMouseMotionListener(pointer);
    }

    /**
     * The room, in world units, that the size leaves right of and below the diagram's bounds for
     * the lines drawn on them.
     */
    private static final double MARGIN = 4;

    private void fitToDiagram() {
        Area bounds = partLookup.getBounds();
        double zoom = zoomModel.getZoom();
        // Sizes count from the origin, so the space left of and above the bounds stays; bounds x
        // 10, width 100, zoom 1.25 give ceil(114 * 1.25) = 143 pixels.
        setPreferredSize(new Dimension((int) Math.ceil((bounds.x + bounds.width + MARGIN) * zoom),
                (int) Math.ceil((bounds.y + bounds.height + MARGIN) * zoom)));
        // Revalidates so an enclosing scroll pane takes the new preferred size.
        revalidate();
    }

    /**
     * The distance, in world units, within which the pointer takes a relation's end or segment.
     */
    private static final double REACH = 4;

    /**
     * The working copy of the relation's points while its end (not a segment) or its segment
     * is dragged, and whether the pointer has moved since it was pressed.
     */
    private ConnectorRoute route;
    /**
     * True when routeAt took a segment, false when it took an end; read only while route is set.
     */
    private boolean segment;
    /**
     * A press released without a drag leaves the relation as it was.
     */
    private boolean dragged;

    /**
     * The label last edited in place, in any view; starting to edit another ends its editing, one
     * edit at a time in the program.
     */
    private static AssistHost edited;

    private final MouseAdapter pointer = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                Point2 point = toWorld(e);
                AssistHost label = labelAt(partLookup, point);
                // Without a shown editable label there, a relation's hidden name label under the
                // point is shown and edited.
                edit(label != null ? label : hiddenNameAt(point));
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            Point2 point = toWorld(e);
            // A press taken by a tool button, or by a Create... mode, never starts a drag; any
            // button but the left clears the route.
            route = SwingUtilities.isLeftMouseButton(e) && !pressTool(e, point) ? routeAt(point) : null;
            dragged = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (route == null) {
                return;
            }
            // The route joins the layer on the first drag only, so a plain click paints nothing
            // extra.
            if (!dragged) {
                dragged = true;
                layer.addFigure(route);
            }
            if (segment) {
                route.dragSegment(toWorld(e));
            } else {
                route.moveAnchor(toWorld(e));
            }
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (route != null && dragged) {
                layer.removeFigure(route);
                BinaryRelationPresentation relation = route.getRelation();
                // The three points are read before and after setPoints so each label moves by the
                // offset of its own point.
                Point2[] before = {relation.getStartPoint(), relation.getMidPoint(), relation.getEndPoint()};
                relation.setPoints(new ArrayList<Point2>(Arrays.asList(route.getPoints())));
                Point2[] after = {relation.getStartPoint(), relation.getMidPoint(), relation.getEndPoint()};
                List<LabelPresentation> middle = relation.getLineLabels();
                if (relation instanceof PathPresentation) {
                    PathPresentation path = (PathPresentation) relation;
                    for (int end = 0; end < 2; end++) {
                        for (LabelPresentation label : path.getEndLabels(end)) {
                            // before and after hold start, middle and end: 2 * end picks index 0
                            // for the first end and 2 for the other.
                            shift(label, before[2 * end], after[2 * end]);
                            // Taken out of the middle list so that no end label is moved twice.
                            middle.remove(label);
                        }
                    }
                }
                for (LabelPresentation label : middle) {
                    shift(label, before[1], after[1]);
                }
                // The relation's views are laid out again for its new points.
                for (ChildFigure view : partLookup.getChildren()) {
                    if (view instanceof BaseNodeView && presentationOf(view) == relation) {
                        ((BaseNodeView) view).layOut();
                    }
                }
                // the diagram's size follows the labels moved after the points
                partLookup.fireDiagramChanged();
            }
            // Cleared on every release, whatever the button.
            route = null;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            Point2 point = toWorld(e);
            for (ChildFigure view : partLookup.getChildren()) {
                if (view instanceof BaseNodeView) {
                    // on one of its buttons the pointer stays over the view, laid out as it is
                    boolean onTool = toolAt(view, point) != null;
                    // A view counts as pointed within REACH of its presentation's bounds, or on
                    // one of its buttons.
                    boolean over = onTool || boundsOf(presentationOf(view)).contains(point);
                    if (over && !onTool) {
                        ((BaseNodeView) view).layOut();
                    }
                    ((BaseNodeView) view).setPointed(over);
                }
            }
            repaint();
        }
    };

    /**
     * Moves a relation's label (none for null) as far as the point of the line it stands by has
     * moved: an end's labels (role, multiplicity, its constraints) with that end, the others
     * (name, weight, constraints, stereotypes) with the middle of the line.
     */
    private static void shift(LabelPresentation label, Point2 from, Point2 to) {
        // Nothing moves where the label or either point is null. A label at (50, 20) whose point
        // goes from (100, 100) to (130, 90) goes to (80, 10).
        if (label != null && from != null && to != null) {
            label.setLocation(new Point2(label.getLeftX() + to.x - from.x, label.getTop() + to.y - from.y));
        }
    }

    private Point2 toWorld(MouseEvent e) {
        return new Point2(zoomModel.toWorldCoordX(e.getX()), zoomModel.toWorldCoordY(e.getY()));
    }

    /**
     * The figure that the test takes and whose bounds hold the point, of those painted last, over
     * the others: in the figure and its children, visited in the order they are painted; else the
     * one found.
     */
    private static ChildFigure figureAt(ChildFigure figure, Point2 point, Predicate<ChildFigure> taken,
            ChildFigure found) {
        // A hidden or unpaintable figure hides its children from the search too.
        if (!figure.isVisible() || !figure.isPaintable()) {
            return found;
        }
        // A later match replaces an earlier one, so a child found beats its parent.
        if (taken.test(figure) && figure.getBounds() != null && figure.getBounds().contains(point)) {
            found = figure;
        }
        List<ChildFigure> ordered = new ArrayList<ChildFigure>(figure.getChildren());
        // Sorted on a copy by depth, highest first, so a hit on a lower-depth child, visited
        // later, wins.
        ordered.sort(Comparator.comparingInt(ChildFigure::getDepth).reversed());
        for (ChildFigure child : ordered) {
            found = figureAt(child, point, taken, found);
        }
        return found;
    }

    /**
     * The editable label under the point, over the others.
     */
    private static AssistHost labelAt(ChildFigure figure, Point2 point) {
        return (AssistHost) figureAt(figure, point, f -> f instanceof AssistHost && f.isEditable(), null);
    }

    /**
     * A route that drags the end or else the segment of a relation (a message excepted) within
     * reach of the point; null when there is none.
     */
    private ConnectorRoute routeAt(Point2 point) {
        for (ChildFigure view : partLookup.getChildren()) {
            Presentation presentation = presentationOf(view);
            if (!(presentation instanceof BinaryRelationPresentation)
                    || presentation instanceof SequenceMessagePresentation) {
                continue;
            }
            BinaryRelationPresentation relation = (BinaryRelationPresentation) presentation;
            List<Point2> points = relation.getPoints();
            // Steps from the first point straight to the last, so only the ends are tried: 4
            // points give 0 and 3, 1 point gives 0, none gives no pass.
            for (int i = 0; i < points.size(); i += Math.max(1, points.size() - 1)) {
                // Ends are tried before segments, and the first relation in view order wins.
                if (points.get(i).distance(point) <= REACH) {
                    // Set before returning so mouseDragged moves the anchor rather than dragging a
                    // segment.
                    segment = false;
                    return ConnectorRoute.forStartIndex(relation, i);
                }
            }
            int i = segmentAt(relation, point);
            if (i >= 0) {
                segment = true;
                return ConnectorRoute.forEndIndex(relation, i);
            }
        }
        return null;
    }

    /**
     * The index of the relation's first segment within reach of the point; -1 when none is.
     */
    private static int segmentAt(BinaryRelationPresentation relation, Point2 point) {
        List<Point2> points = relation.getPoints();
        // Fewer than two points give no segment and -1.
        for (int i = 0; i + 1 < points.size(); i++) {
            if (new LineSegment(points.get(i), points.get(i + 1)).ptSegDist(point) <= REACH) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The view of the diagram shown.
     */
    public PartLookup getPartLookup() {
        return partLookup;
    }

    public UMLDiagram getDiagram() {
        return diagram;
    }

    public ZoomModel getZoomModel() {
        return zoomModel;
    }

    /**
     * The layer of the figures shown, which also holds this component.
     */
    public FigureLayer getWidgetGroup() {
        return layer;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy disposed of in finally, so the scale and the hint never reach the
        // Graphics that Swing passes on.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(getBackground());
            // Fills the whole component before scaling, as an opaque component must paint every
            // pixel.
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double zoom = zoomModel.getZoom();
            g2.scale(zoom, zoom);
            Rectangle shown = getVisibleRect();
            // Pixels to world: a shown rectangle (200, 100, 400, 300) at zoom 2 gives (100, 50,
            // 200, 150).
            Area visible = new Area(shown.x / zoom, shown.y / zoom, shown.width / zoom, shown.height / zoom);
            layer.paint(new CanvasContext(g2, visible), this, new DrawOptions());
        } finally {
            g2.dispose();
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        // Key listeners get the event first; Escape then ends only a Create... mode set by a tool
        // button.
        super.processKeyEvent(e);
        if (toolNode != null && e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            AppContext.instance.setMode(null);
            toolNode = null;
        }
    }

    /**
     * The node whose tool button set the current Create... mode; null while no such mode is set.
     */
    private Presentation toolNode;

    /**
     * A press on a tool button runs its command (on a drop-down button's arrow it lists the modes
     * to pick from), and a press on a multiplicity button edits that multiplicity in place; while
     * a Create... mode is set, a press on a node (the one painted over the others there, the
     * button's own node too; a relation only on its line, a partition only on its header) draws the
     * mode's relation from the button's node to it and edits its name in place where its view edits
     * the name, where the mode cannot join the two nothing is drawn and the mode stays, and a press
     * on the empty canvas ends the mode.
     * False when the press is left to the other handling.
     */
    private boolean pressTool(MouseEvent e, Point2 point) {
        // While a Create... mode is set, every press ends here and returns true.
        if (toolNode != null) {
            Presentation target = null;
            List<ChildFigure> ordered = new ArrayList<ChildFigure>(partLookup.getChildren());
            // Visited by depth, highest first, without stopping, so the last match, the lowest
            // depth, becomes the target, as in figureAt.
            ordered.sort(Comparator.comparingInt(ChildFigure::getDepth).reversed());
            for (ChildFigure view : ordered) {
                Presentation presentation = presentationOf(view);
                // a partition only on a figure that its view paints (its header), its lane is canvas
                if (presentation instanceof ActivityPartitionPresentation
                        ? figureAt(view, point, figure -> figure != view, null) != null
                        : boundsOf(presentation).contains(point)
                                && (!(presentation instanceof BinaryRelationPresentation)
                                        || segmentAt((BinaryRelationPresentation) presentation, point) >= 0)) {
                    target = presentation;
                }
            }
            BinaryRelationPresentation relation = target == null ? null
                    : CreateMode.create(AppContext.instance.getMode(), toolNode, target, point);
            // The mode ends on the empty canvas or once a relation is made; a target the mode
            // cannot join keeps it.
            if (target == null || relation != null) {
                AppContext.instance.setMode(null);
                toolNode = null;
            }
            ChildFigure name = relation == null ? null : editableName(relation);
            if (name != null) {
                // its name label, empty, opens for editing as an added member's does
                name.setVisible(true);
                edit((AssistHost) name);
            }
            repaint();
            return true;
        }
        ActivityNodeBadge tool = toolAt(partLookup, point);
        if (tool == null) {
            return false;
        }
        ChildFigure view = tool;
        // Climbs to the top-level view holding the button, the child of partLookup; a button that
        // is itself such a child stays the node.
        while (view.getParent() != null && view.getParent() != partLookup) {
            view = view.getParent();
        }
        // An effectively final copy for the menu item listeners below.
        ChildFigure node = view;
        // The arrow is the rightmost ARROW_WIDTH of the button: one at x 40 and 20 wide takes
        // presses right of 60 - ARROW_WIDTH there.
        if (tool instanceof ToolButton && point.x > tool.getX() + tool.getWidth() - ToolButton.ARROW_WIDTH) {
            JPopupMenu menu = new JPopupMenu();
            for (String[] item : ((ToolButton) tool).getModes()) {
                // item[0] is the menu text and item[1] the mode named in the command.
                menu.add(new JMenuItem(item[0])).addActionListener(
                        event -> pick(node, "SetMode%" + item[1]));
            }
            menu.show(this, e.getX(), e.getY());
        } else {
            pick(node, tool.getCommand());
        }
        // From a drop-down, pick runs only once an item is chosen, so this check sees the mode set
        // before the menu showed.
        if ("SetMultiplicityMode".equals(AppContext.instance.getMode()) && node instanceof AssociationEdgeView) {
            edit(((AssociationEdgeView) node).editMultiplicity(tool));
            AppContext.instance.setMode(null);
        }
        return true;
    }

    /**
     * The name label of a relation on whose line the point is and that shows no name (it has
     * none), shown to be edited as a new relation's is; null where there is none.
     */
    private AssistHost hiddenNameAt(Point2 point) {
        for (ChildFigure view : partLookup.getChildren()) {
            Presentation presentation = presentationOf(view);
            ChildFigure name = presentation instanceof BinaryRelationPresentation
                    && segmentAt((BinaryRelationPresentation) presentation, point) >= 0
                            ? editableName((BinaryRelationPresentation) presentation) : null;
            // Only a hidden name is shown here; a shown one is found by labelAt first.
            if (name != null && !name.isVisible()) {
                name.setVisible(true);
                return (AssistHost) name;
            }
        }
        return null;
    }

    /**
     * The figure of the relation's name label where its view edits the name; null where it does
     * not.
     */
    private ChildFigure editableName(BinaryRelationPresentation relation) {
        AssistHost name = relation.getNameLabel() == null ? null
                : CommandAction.labelOf(partLookup, relation.getNameLabel());
        // Also null where the label found is not a figure or is not editable.
        return name instanceof ChildFigure && ((ChildFigure) name).isEditable() ? (ChildFigure) name : null;
    }

    /**
     * Starts editing the label in place, if there is one, and ends the editing of the label
     * edited before it: one edit at a time.
     */
    public void edit(AssistHost label) {
        if (label != null) {
            // edited is shared by all views, so starting here ends an edit in another view; the
            // same label again stays active.
            if (edited != null && edited != label) {
                edited.setAssistActive(false);
            }
            edited = label;
            label.setAssistActive(true);
        }
    }

    /**
     * Runs the command of a tool button of the node's view, the event's source: a Create... mode
     * it sets waits for the node to join.
     */
    private void pick(ChildFigure node, String command) {
        new CommandAction(command).actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, command));
        String mode = AppContext.instance.getMode();
        // Only a mode whose name holds "Create" keeps the node; any other command clears it.
        toolNode = mode != null && mode.contains("Create") ? presentationOf(node) : null;
        // Focus lets Escape reach processKeyEvent.
        requestFocusInWindow();
    }

    /**
     * The visible tool button under the point, over the others: the one that a press takes.
     */
    private static ActivityNodeBadge toolAt(ChildFigure figure, Point2 point) {
        return (ActivityNodeBadge) figureAt(figure, point, f -> f instanceof ActivityNodeBadge, null);
    }

    /**
     * The bounds of the presentation (none without one), grown by REACH so that a level or
     * upright relation has some, with a lifeline's line below its head.
     */
    private static Area boundsOf(Presentation presentation) {
        if (presentation == null) {
            return new Area();
        }
        Area bounds = GeometryUtil.boundsOf(presentation);
        // Grown by REACH on each side: bounds (10, 20, 0, 50) give (6, 16, 8, 58), so an upright
        // line of zero width can still be hit.
        return new Area(bounds.x - REACH, bounds.y - REACH, bounds.width + 2 * REACH,
                bounds.height + 2 * REACH);
    }

    private static Presentation presentationOf(ChildFigure view) {
        // A view whose model is not a PresentationModel has no presentation: null.
        Object model = view.getModel();
        return model instanceof PresentationModel ? ((PresentationModel) model).getPresentation() : null;
    }

    private final IconProvider iconProvider = new IconProvider(MessageBundle.getBundle());

    /**
     * The icons of this view's diagram, named in the message bundle.
     */
    public IconProvider getIconProvider() {
        return iconProvider;
    }

    /**
     * The figures selected in this component.
     */
    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * Every figure shown, as the layer hands them out.
     */
    public Object[] getFigures() {
        // Nested figures are included, since the layer's children come flattened.
        return layer.getChildren().toArray();
    }
}
