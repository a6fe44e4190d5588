package net.dalvavo.jomt.jview;

import app.diagram.view.AssistContainer;
import app.diagram.view.AssistHost;
import app.diagram.view.BaseNodeView;
import app.diagram.view.CanvasContext;
import app.diagram.view.ChildFigure;
import app.diagram.view.ConnectorRoute;
import app.diagram.view.DrawOptions;
import app.diagram.view.MessageBundle;
import app.diagram.view.PartLookup;
import app.diagram.view.ZoomModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.LineSegment;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.SelectionModel;
import net.dalvavo.golf.widget.WidgetContext;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.SequenceMessagePresentation;
import net.dalvavo.jmodel.UMLDiagram;

/**
 * The component that shows one diagram: it paints the figures of its layer, zoomed by its zoom
 * model, and is painted again, at the diagram's size, when the diagram's views change. A double
 * click edits the label under the pointer in place; pressing on a relation's end or segment
 * drags it; moving the pointer lays out the views under it again.
 */
@SuppressWarnings("serial")
public class DiagramView extends JComponent implements WidgetContext, AssistContainer {

    private final UMLDiagram diagram;
    private final ZoomModel zoomModel = new ZoomModel();
    private final FigureLayer layer = new FigureLayer(this);
    private final SelectionModel selectionModel = new SelectionModel();

    private final PartLookup partLookup;

    /**
     * Shows the diagram: its view ({@link PartLookup}), held open while this component shows it,
     * lies on the layer.
     */
    public DiagramView(UMLDiagram diagram) {
        this.diagram = diagram;
        setBackground(Color.WHITE);
        setOpaque(true);
        partLookup = new PartLookup(diagram);
        partLookup.acquire();
        layer.addFigure(partLookup);
        fitToDiagram();
        partLookup.addListener(event -> {
            partLookup.updateBounds(diagram.getDiagramElements());
            fitToDiagram();
            repaint();
        });
        addMouseListener(pointer);
        addMouseMotionListener(pointer);
    }

    private void fitToDiagram() {
        Area bounds = partLookup.getBounds();
        setPreferredSize(new Dimension((int) Math.ceil(bounds.x + bounds.width),
                (int) Math.ceil(bounds.y + bounds.height)));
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
    private boolean segment;
    private boolean dragged;

    private final MouseAdapter pointer = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                AssistHost label = labelAt(partLookup, toWorld(e), null);
                if (label != null) {
                    label.setAssistActive(true);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            route = SwingUtilities.isLeftMouseButton(e) ? routeAt(toWorld(e)) : null;
            dragged = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (route == null) {
                return;
            }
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
                route.getRelation().setPoints(new ArrayList<Point2>(Arrays.asList(route.getPoints())));
            }
            route = null;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            Point2 point = toWorld(e);
            for (ChildFigure view : partLookup.getChildren()) {
                if (view instanceof BaseNodeView && view.getBounds() != null && view.getBounds().contains(point)) {
                    ((BaseNodeView) view).updateLayout();
                }
            }
            repaint();
        }
    };

    private Point2 toWorld(MouseEvent e) {
        return new Point2(zoomModel.toWorldCoordX(e.getX()), zoomModel.toWorldCoordY(e.getY()));
    }

    /**
     * The editable label whose bounds hold the point that is painted last, over the others: in
     * the figure and its children, visited in the order they are painted; else the one found.
     */
    private static AssistHost labelAt(ChildFigure figure, Point2 point, AssistHost found) {
        if (!figure.isVisible() || !figure.isPaintable()) {
            return found;
        }
        if (figure instanceof AssistHost && figure.isEditable() && figure.getBounds() != null
                && figure.getBounds().contains(point)) {
            found = (AssistHost) figure;
        }
        List<ChildFigure> ordered = new ArrayList<ChildFigure>(figure.getChildren());
        ordered.sort(Comparator.comparingInt(ChildFigure::getDepth).reversed());
        for (ChildFigure child : ordered) {
            found = labelAt(child, point, found);
        }
        return found;
    }

    /**
     * A route that drags the end or else the segment of a relation (a message excepted) within
     * reach of the point; null when there is none.
     */
    private ConnectorRoute routeAt(Point2 point) {
        for (ChildFigure view : partLookup.getChildren()) {
            Object model = view.getModel();
            Object presentation = model instanceof PresentationModel ? ((PresentationModel) model).getPresentation()
                    : null;
            if (!(presentation instanceof BinaryRelationPresentation)
                    || presentation instanceof SequenceMessagePresentation) {
                continue;
            }
            BinaryRelationPresentation relation = (BinaryRelationPresentation) presentation;
            List<Point2> points = relation.getPoints();
            for (int i = 0; i < points.size(); i += Math.max(1, points.size() - 1)) {
                if (points.get(i).distance(point) <= REACH) {
                    segment = false;
                    return ConnectorRoute.forStartIndex(relation, i);
                }
            }
            for (int i = 0; i + 1 < points.size(); i++) {
                if (new LineSegment(points.get(i), points.get(i + 1)).ptSegDist(point) <= REACH) {
                    segment = true;
                    return ConnectorRoute.forEndIndex(relation, i);
                }
            }
        }
        return null;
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
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double zoom = zoomModel.getZoom();
            g2.scale(zoom, zoom);
            Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
            Area visible = new Area(clip.x / zoom, clip.y / zoom, clip.width / zoom, clip.height / zoom);
            layer.paint(new CanvasContext(g2, visible), this, new DrawOptions());
        } finally {
            g2.dispose();
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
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
        return layer.getChildren().toArray();
    }
}
