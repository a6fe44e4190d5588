/*
 * Draws an accept-event-action node as a five-point notched polygon, with an editable name label,
 * a hidden wrapped label, a stereotype box and an optional floating badge. Selection changes and
 * change notifications both lead to update(). update() first creates any missing child figures
 * through initViews. It then hands the whole layout to layoutAll for notation 2 with a
 * presentation object; otherwise it rebuilds the polygon, bounds, name label and tagged values
 * from the presentation's location and size. Shape fields start null and are created lazily, so
 * refreshLayers, refreshLayerOrder and applyDepth run again after a shape appears or goes, giving
 * it layer, colour and depth. Tools and icons are refreshed last on both paths.
 */
package app.diagram.view;

import java.util.Arrays;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.AcceptEventActionPresentation;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcceptEventActionView extends NodeView {
    private static final Logger logger = LoggerFactory.getLogger(AcceptEventActionView.class);
    /**
     * Fraction of the width by which the notch vertex is pushed inward; for a node 100 wide the
     * notch sits 12 units in from the side edge.
     */
    private static final double NOTCH_RATIO = 0.12;
    /**
     * The shape-dependent methods skip this figure when it is null, and setSelected then passes
     * selection to polygonShape instead.
     */
    private RoundRectFigure bodyShape;
    private ArrowHeadNode polygonShape;
    /**
     * Hides the superclass field of the same name; ensureLabelFigure assigns both, so superclass
     * code works on the same figure.
     */
    private BindingLabelFigure labelFigure;
    private PresentationLabelView stereotypeBox;
    /**
     * Recreated from the factory on every updateTools call, and set back to null when no placement
     * point can be found.
     */
    private ActivityNodeBadge connector;
    /**
     * Static, so one array is shared by every instance and replaced for all of them by
     * setSharedObjects.
     */
    private static Object[] sharedObjects;
    /**
     * Horizontal inset on each side of the name label, set in update before layoutLabel reads it;
     * the label width is the node width minus twice this value.
     */
    private double sideMargin;

    public AcceptEventActionView(AcceptEventActionPresentation p) {
        super(p);
    }

    /**
     * Selection goes to the base node and then to bodyShape if it exists, otherwise to
     * polygonShape; the full update afterwards redraws with the new state.
     */
    @Override
    public void setSelected(boolean selected) {
        baseNode.setSelected(selected);
        if (bodyShape != null) {
            bodyShape.setSelected(selected);
        } else if (polygonShape != null) {
            polygonShape.setSelected(selected);
        }
        update();
    }

    @Override
    public void update() {
        // The depth must be stored before initViews, because applyDepth inside it reads getDepth.
        setDepth(presentation.getDepth());
        initViews();
        if (presentation.getNotation() == 2 && hasPresentationObject()) {
            layoutAll();
        } else {
            // This path draws its own polygon, so child views are removed and the stereotype box
            // is released first.
            removeChildView();
            stereotypeBox.release();
            // Runs before setBounds and layoutLabel because it creates the polygon and gives it
            // layers and depth.
            updateBodyPoints();
            // Must precede layoutLabel, which derives the label width from this margin.
            sideMargin = AcceptEventActionPresentation.ACCEPT_EVENT_LABEL_MARGIN;
            setBounds();
            layoutLabel();
            // The wrapped label is hidden; the name is shown through labelBox instead.
            hideLabelFigure();
            layoutTaggedValues();
            refreshLayers();
            refreshLayerOrder();
            applyDepth();
        }
        // Runs on both paths, so the badge and icons follow every layout.
        updateTools();
        updateIconModel();
        refreshIconNodes();
    }

    /**
     * Besides hiding the label, this lays out tagged values, so the two steps stay together
     * wherever it is called.
     */
    private void hideLabelFigure() {
        labelFigure.setVisible(false);
        layoutTaggedValues();
    }

    @Override
    public void handleNotification(Notifier notifier, Object msg) {
        // Notifications for an invalid presentation are dropped without any redraw.
        if (!presentation.isValid()) return;
        update();
    }

    /**
     * Each ensure step creates its figure only when the field is null, so repeated update calls
     * add no duplicate children. The base node must exist first because the later figures attach
     * to it, and labelBox must exist before the stereotype box, whose constructor takes it.
     */
    @Override
    protected void initViews() {
        ensureBaseNode();
        initFigureFlags();
        ensureTaggedValueFigure();
        ensureNameFigure();
        ensureLabelFigure();
        if (stereotypeBox == null) {
            stereotypeBox = new PresentationLabelView(presentation, baseNode, labelBox);
            addChild(stereotypeBox);
        }
        refreshIcons();
        refreshLayers();
        refreshLayerOrder();
        applyDepth();
    }

    private void ensureNameFigure() {
        // The label is attached both to baseNode and to this view's child list.
        if (labelBox == null) {
            labelBox = DiagramFactory.getInstance().createEditableLabel();
            labelBox.setEditMode((byte) 1);
            labelBox.setModel(getModel());
            labelBox.setLineWidth(0f);
            labelBox.setFlags(0 | 0x40 | 0x80);
            baseNode.addChild(labelBox);
            addChild(labelBox);
        }
    }

    private void ensureLabelFigure() {
        PresentationModel model = (PresentationModel) getModel();
        AcceptEventActionPresentation p = (AcceptEventActionPresentation) model.getPresentation();
        if (labelFigure == null) {
            labelFigure = DiagramFactory.getInstance().createLabel(model);
            // Keeps the superclass's labelFigure pointing at the same object as this class's
            // field.
            super.labelFigure = labelFigure;
            labelFigure.setFlags(0 | 0x40 | 0x80 | 4);
            labelFigure.setWrapped(true);
            labelFigure.setModel(model);
            labelFigure.setLineWidth(0f);
            labelFigure.setFont(p.getFont());
            labelFigure.setLayer((byte) 1);
            baseNode.addChild(labelFigure);
            labelFigure.setBorderVisible(false);
            labelFigure.setOpaque(true);
            addChild(labelFigure);
        }
    }

    /**
     * The polygon starts with six points; ensurePentagon replaces them with five before the points
     * are positioned.
     */
    private void ensurePolygon() {
        if (polygonShape == null) {
            Point2[] points =
                    new Point2[] { new Point2(), new Point2(), new Point2(), new Point2(), new Point2(), new Point2() };
            polygonShape = new ArrowHeadNode(points);
            polygonShape.setFlags(0 | 4 | 1);
            polygonShape.setAntialiased(true);
            polygonShape.setModel(getModel());
            polygonShape.setLineStyle((byte) 2);
            polygonShape.setOpaque(false);
            polygonShape.setVisible(true);
            polygonShape.setShadowVisible(false);
            baseNode.addChild(polygonShape);
            addChild(polygonShape);
        }
    }

    /**
     * Ensure polygon has 5 vertices (pentagon).
     */
    private void ensurePentagon() {
        ensurePolygon();
        // Fresh points are set only when the count differs, so an existing five-point array is
        // reused and repositioned in place.
        if (polygonShape.getPoints().length != 5) {
            Point2[] ps = new Point2[] { new Point2(), new Point2(), new Point2(), new Point2(), new Point2() };
            polygonShape.setPoints(ps);
        }
    }

    /**
     * The line colour is re-read from the presentation on every call; a null text colour leaves
     * the label's current colour unchanged.
     */
    @Override
    public void refreshLayers() {
        baseNode.setSelectionLayer((byte) 2);
        if (bodyShape != null) {
            bodyShape.setLayer((byte) 2);
            bodyShape.setLineColor(ViewStyles.getLineColor(presentation));
            bodyShape.setLineStyle((byte) 7);
        }
        if (polygonShape != null) {
            polygonShape.setLayer((byte) 2);
            polygonShape.setLineColor(ViewStyles.getLineColor(presentation));
            polygonShape.setLineStyle((byte) 7);
        }
        labelBox.setLayer((byte) 2);
        labelBox.setSelectionLayer((byte) 2);
        WidgetColor c = ViewStyles.getTextColor(presentation);
        if (c != null) {
            labelBox.setTextColor(c);
        }
        setLayers((byte) 2, (byte) 2);
    }

    /**
     * Runs after refreshLayers and overrides its labelBox layer, 2 becoming 1, so the call order
     * decides the final layer.
     */
    @Override
    public void refreshLayerOrder() {
        baseNode.setLayer((byte) 1);
        if (bodyShape != null) {
            bodyShape.setLayer((byte) 2);
        }
        if (polygonShape != null) {
            polygonShape.setLayer((byte) 2);
        }
        labelBox.setLayer((byte) 1);
        setLayer((byte) 1);
    }

    /**
     * Depths are offsets from the view's own depth: with depth 10 the shapes get 9, labels 6, and
     * node, handles and tools 10. updateTools later resets tool depth to 6.
     */
    public void applyDepth() {
        int depth = getDepth();
        if (bodyShape != null) {
            bodyShape.setDepth(depth - 1);
        }
        if (polygonShape != null) {
            polygonShape.setDepth(depth - 1);
        }
        labelBox.setDepth(depth - 4);
        labelFigure.setDepth(depth - 4);
        setLabelDepth(depth - 4);
        baseNode.setDepth(depth);
        setHandleDepth(depth);
        setToolDepth(depth);
    }

    /**
     * The label block (header, subheader and name) is centred vertically. Example: location (0,0),
     * size 120×60, header 10, subheader 0, name height 20: centerY = 30 − 15 = 15 and y = 15 + 10
     * + 0 = 25. With margin m, width = 120 − 2m and x = 60 − width/2 = m.
     */
    private void layoutLabel() {
        Point2 point = presentation.getLocation();
        double centerX = point.x + presentation.getWidth() / 2.0d;
        double centerY =
                point.y
                        + presentation.getHeight()
                        / 2.0d
                        - (presentation.getHeaderHeight()
                                + ((AcceptEventActionPresentation) presentation).getSubHeaderHeight() + ((AcceptEventActionPresentation) presentation).getNameHeight())
                        / 2.0d;
        // When the block is taller than the node, centerY would land above the top, so it is
        // clamped to half a line below the top edge.
        if (centerY < point.y) {
            centerY = point.y + presentation.getLineHeight() / 2.0d;
        }
        double width = presentation.getWidth() - sideMargin * 2;
        double height = presentation.getLineHeight();
        double x = centerX - width / 2.0d;
        double y = centerY + presentation.getHeaderHeight() + presentation.getSubHeaderHeight();
        // Multi-line names wrap and take the full name height, unless labelFits allows a single
        // unwrapped line.
        if (!presentation.isSingleLineName()) {
            if (!labelBox.isWrapped()) {
                labelBox.setWrapped(true);
            }
            height = ((AcceptEventActionPresentation) presentation).getNameHeight();
            if (labelFits(width)) {
                height = presentation.getLineHeight();
                if (labelBox.isWrapped()) {
                    labelBox.setWrapped(false);
                }
            }
        } else {
            if (labelBox.isWrapped()) {
                labelBox.setWrapped(false);
            }
        }
        labelBox.setFont(((AcceptEventActionPresentation) presentation).getNameFont());
        // Text and tooltip are refreshed on every layout, so a renamed element shows its new label
        // at the next update.
        labelBox.setText(presentation.getLabel());
        labelBox.setToolTipText(presentation.getLabel());
        labelBox.setBounds(x, y, width, height);
    }

    private void setBounds() {
        Point2 point = presentation.getLocation();
        baseNode.setBounds(point.x, point.y, presentation.getWidth(), presentation.getHeight());
    }

    /**
     * Drops both shapes and deactivates the view; the next update recreates the polygon, and
     * initFigureFlags reactivates.
     */
    @Override
    protected void initLayers() {
        removePolygon();
        removeBody();
        setActivated(false);
    }

    /**
     * Update the 5-point polygon for AcceptEventAction.
     * The indented vertex is on the left side, or on the right side when the presentation is flipped.
     */
    private void updateBodyPoints() {
        // The pentagon is secured and layered before its points are written, so a newly created
        // polygon already has colour, layer and depth.
        ensurePentagon();
        removeBody();
        refreshLayers();
        refreshLayerOrder();
        applyDepth();

        Point2 point = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        Point2[] ps = polygonShape.getPoints();

        // Example at (0,0), 100×40: unflipped, P1 lies at (12,20) between (0,0) and (0,40);
        // flipped, P3 lies at (88,20) between (100,40) and (100,0).
        if (!((AcceptEventActionPresentation) presentation).isFlipped()) {
            // Indent on the left side
            // P0: top-left
            ps[0].setLocation(point.x, point.y);
            // P1: left-middle (indented)
            ps[1].setLocation(point.x + width * NOTCH_RATIO, point.y + height / 2.0d);
            // P2: bottom-left
            ps[2].setLocation(point.x, point.y + height);
            // P3: bottom-right
            ps[3].setLocation(point.x + width, point.y + height);
            // P4: top-right
            ps[4].setLocation(point.x + width, point.y);
        } else {
            // Flipped: indent on the right side
            // P0: top-left
            ps[0].setLocation(point.x, point.y);
            // P1: bottom-left
            ps[1].setLocation(point.x, point.y + height);
            // P2: bottom-right
            ps[2].setLocation(point.x + width, point.y + height);
            // P3: right-middle (indented)
            ps[3].setLocation(point.x + width - width * NOTCH_RATIO, point.y + height / 2.0d);
            // P4: top-right
            ps[4].setLocation(point.x + width, point.y);
        }

        // The array from getPoints is written back after editing, so the polygon receives the new
        // coordinates.
        polygonShape.setPoints(ps);
    }

    /**
     * Also clears the field, so later null checks skip the removed figure.
     */
    private void removeBody() {
        if (bodyShape != null) {
            removeChild(bodyShape);
            bodyShape = null;
        }
    }

    private void removePolygon() {
        if (polygonShape != null) {
            removeChild(polygonShape);
            polygonShape = null;
        }
    }

    @Override
    protected boolean hasExtraMargin() {
        return true;
    }

    /**
     * Returns false whenever the splitter yields at least one piece; only for an empty split is
     * the name width compared with the available width.
     */
    private boolean labelFits(double width) {
        if (!Arrays.asList(LabelSplitter.split(presentation.getLabel())).isEmpty()) {
            return false;
        }
        return ((AcceptEventActionPresentation) presentation).getNameWidth() <= width;
    }

    /**
     * Sets tool depth to depth − 4 after applyDepth had set it to depth, so this later value is
     * the one kept.
     */
    @Override
    protected void updateTools() {
        updateConnectorLink();
        attachConnector();
        setToolDepth(getDepth() - 4);
    }

    private void updateConnectorLink() {
        ensureConnector();
    }

    /**
     * The factory may return null; registerTool receives whatever it returns.
     */
    private void ensureConnector() {
        connector = BadgeFactory.forPresentation((ActivityNodePresentation) presentation);
        if (connector != null) {
            connector.setFloating(true);
            connector.setMargin(0);
        }
        registerTool(connector);
    }

    /**
     * Without a placement point the badge is unregistered and cleared, and the next update asks
     * the factory again.
     */
    private void attachConnector() {
        if (connector != null) {
            Point2 point = computeConnectorPoint();
            if (point == null) {
                removeTool(connector);
                connector = null;
            } else {
                showTool(connector);
                connector.setLocation(point);
            }
        }
    }

    private Point2 computeConnectorPoint() {
        return LabelPlacement.rectLabelPosition(presentation, connector);
    }

    public PresentationLabelView getStereotypeBox() {
        return stereotypeBox;
    }

    protected Object[] getSharedObjects() {
        return sharedObjects;
    }

    public static void setSharedObjects(Object[] sharedObjects) {
        AcceptEventActionView.sharedObjects = sharedObjects;
    }

    /**
     * Reactivates the view after the superclass setup; initLayers is the matching step that
     * deactivates.
     */
    @Override
    protected void initFigureFlags() {
        super.initFigureFlags();
        setActivated(true);
    }
}
