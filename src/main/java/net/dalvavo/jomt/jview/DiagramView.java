package net.dalvavo.jomt.jview;

import app.diagram.view.AssistContainer;
import app.diagram.view.CanvasContext;
import app.diagram.view.ChildFigure;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.SelectionModel;
import net.dalvavo.golf.widget.WidgetContext;
import net.dalvavo.jmodel.UMLDiagram;

/**
 * The component that shows one diagram: it paints the figures of its layer, zoomed by its zoom
 * model.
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
        Area bounds = partLookup.getBounds();
        setPreferredSize(new Dimension((int) Math.ceil(bounds.x + bounds.width),
                (int) Math.ceil(bounds.y + bounds.height)));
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
     * Every figure shown: the figures of the layer and all the figures they hold.
     */
    public Object[] getFigures() {
        List<ChildFigure> figures = new ArrayList<ChildFigure>();
        for (ChildFigure figure : layer.getChildren()) {
            collect(figure, figures);
        }
        return figures.toArray();
    }

    private static void collect(ChildFigure figure, List<ChildFigure> figures) {
        figures.add(figure);
        for (ChildFigure child : figure.getChildren()) {
            collect(child, figures);
        }
    }
}
