/*
 * Draws an action node and picks one of three paths in update(). Notation 2 with a presentation
 * object goes to layoutAll. Notation 1 with valid stereotype text removes every shape and shows
 * that text in the stereotype box. Any other case draws a rounded body with bounds, name label and
 * tagged values. Polygon helpers place hexagon and send-signal outlines using the same notch
 * fraction. Figures are created lazily and removed by clearing their fields, so layer, colour and
 * depth are reapplied after each shape change.
 */
package app.diagram.view;

import java.util.Arrays;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.ActionPresentation;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.SendSignalActionPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionView extends NodeView {
    private static final Logger logger = LoggerFactory.getLogger(ActionView.class);
    /**
     * Fraction of the width used for notch and inset vertices; for width 100 these lie 12 units
     * from the edge.
     */
    private static final double NOTCH_RATIO = 0.12;
    private RoundRectFigure bodyShape;
    /**
     * Holds either six points (hexagon) or five (send-signal pentagon); ensureHexagon and
     * ensurePentagon swap the array when the count differs.
     */
    private ArrowHeadNode polygonShape;
    /**
     * Separate from the superclass labelFigure, which ensureNameFigure points at labelBox instead.
     */
    private BindingLabelFigure labelFigure;
    private PresentationLabelView stereotypeBox;
    private ActivityNodeBadge connector;
    /**
     * Static, so one array is shared by every instance and replaced for all of them by
     * setSharedObjects.
     */
    private static Object[] sharedObjects;
    /**
     * Set before layoutLabel; the label width is the node width minus twice this margin.
     */
    private double sideMargin;

    public ActionView(ActionPresentation p) {
        super(p);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection goes to bodyShape if present, otherwise to polygonShape, then the view is
        // redrawn.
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
        // The depth must be stored before initViews, whose applyDepth reads it.
        setDepth(presentation.getDepth());
        initViews();
        // Read once and used both for the validity test and as the box text.
        String stereotype = presentation.getStereotypeText();
        if (presentation.getNotation() == 2 && hasPresentationObject()) {
            stereotypeBox.release();
            labelFigure.setVisible(false);
            layoutAll();
        } else if (presentation.getNotation() == 1 && stereotypeBox.isTextValid(stereotype)) {
            removeChildView();
            removePolygon();
            labelFigure.setVisible(false);
            initLayers();
            refreshLayers();
            refreshLayerOrder();
            applyDepth();
            // The box is built before its text is set so the text lands in the rebuilt box.
            stereotypeBox.build();
            stereotypeBox.setText(stereotype);
        } else {
            stereotypeBox.release();
            // Must precede layoutLabel, which reads the margin.
            sideMargin = ActionPresentation.LABEL_MARGIN;
            // Notation 0 and every other value reaching this branch both draw the rounded body.
            if (presentation.getNotation() == 0) {
                updateBodyShape();
            } else {
                updateBodyShape();
            }
            setBounds();
            layoutLabel();
            // Hides the wrapped label and lays out tagged values in one step.
            hideLabelFigure();
            layoutTaggedValues();
            refreshLayers();
            refreshLayerOrder();
            applyDepth();
        }
        updateTools();
        updateIconModel();
        refreshIconNodes();
    }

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

    @Override
    protected void initViews() {
        // The base node must exist first because the other figures attach to it, and labelBox must
        // exist before the stereotype box, whose constructor takes it.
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
        if (labelBox == null) {
            labelBox = DiagramFactory.getInstance().createEditableLabel();
            // The superclass labelFigure refers to the editable name label, not to this class's
            // labelFigure field.
            super.labelFigure = labelBox;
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
        ActionPresentation p = (ActionPresentation) model.getPresentation();
        // Created once; its font is taken from the presentation only at creation.
        if (labelFigure == null) {
            labelFigure = DiagramFactory.getInstance().createLabel(model);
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
     * Created once and reused until removeBody clears the field.
     */
    private void ensureBody() {
        if (bodyShape == null) {
            int attrs = 0 | 4 | 1;
            bodyShape = new RoundRectFigure();
            bodyShape.setFlags(attrs);
            bodyShape.setAntialiased(true);
            bodyShape.setModel(getModel());
            bodyShape.setLineStyle((byte) 2);
            bodyShape.setVisible(true);
            bodyShape.setOpaque(false);
            bodyShape.setShadowVisible(false);
            baseNode.addChild(bodyShape);
            addChild(bodyShape);
        }
    }

    /**
     * Starts with six points, so a new polygon already suits the hexagon without a swap.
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
     * Ensure polygon has 6 vertices (hexagon).
     */
    private void ensureHexagon() {
        ensurePolygon();
        // Points are replaced only when the count differs; otherwise the existing array is
        // repositioned in place.
        if (polygonShape.getPoints().length != 6) {
            Point2[] ps = new Point2[] { new Point2(), new Point2(), new Point2(), new Point2(), new Point2(), new Point2() };
            polygonShape.setPoints(ps);
        }
    }

    /**
     * Ensure polygon has 5 vertices (pentagon).
     */
    private void ensurePentagon() {
        ensurePolygon();
        // Swapping to five points lets the send-signal outline reuse the same polygon figure.
        if (polygonShape.getPoints().length != 5) {
            Point2[] ps = new Point2[] { new Point2(), new Point2(), new Point2(), new Point2(), new Point2() };
            polygonShape.setPoints(ps);
        }
    }

    @Override
    public void refreshLayers() {
        // The line colour is re-read on each call; a null text colour keeps the label's current
        // colour.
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

    @Override
    public void refreshLayerOrder() {
        // Runs after refreshLayers and overrides its labelBox layer, 2 becoming 1, so this call
        // must come last.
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
     * With depth 10 the shapes get 9, both labels 6, and node, handles and tools 10; updateTools
     * later moves tools to 6.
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

    private void layoutLabel() {
        Point2 point = presentation.getLocation();
        double centerX = point.x + presentation.getWidth() / 2.0d;
        // Centres the header, subheader and name block. Example: location (0,0), 100×50, header 0,
        // subheader 0, name height 20: centerY = 25 − 10 = 15 and y = 15; with margin m the label
        // starts at x = m and spans 100 − 2m.
        double centerY =
                point.y
                        + presentation.getHeight()
                        / 2.0d
                        - (presentation.getHeaderHeight()
                                + ((ActionPresentation) presentation).getSubHeaderHeight() + ((ActionPresentation) presentation).getNameHeight())
                        / 2.0d;
        // When the block is taller than the node, centerY is clamped to half a line below the top
        // edge.
        if (centerY < point.y) {
            centerY = point.y + presentation.getLineHeight() / 2.0d;
        }
        double width = presentation.getWidth() - sideMargin * 2;
        double height = presentation.getLineHeight();
        double x = centerX - width / 2.0d;
        double y = centerY + presentation.getHeaderHeight() + presentation.getSubHeaderHeight();
        // Multi-line names wrap and take the full name height unless labelFits allows one
        // unwrapped line.
        if (!presentation.isSingleLineName()) {
            if (!labelBox.isWrapped()) {
                labelBox.setWrapped(true);
            }
            height = ((ActionPresentation) presentation).getNameHeight();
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
        labelBox.setFont(((ActionPresentation) presentation).getNameFont());
        labelBox.setText(presentation.getLabel());
        labelBox.setToolTipText(presentation.getLabel());
        labelBox.setBounds(x, y, width, height);
    }

    private void setBounds() {
        Point2 point = presentation.getLocation();
        baseNode.setBounds(point.x, point.y, presentation.getWidth(), presentation.getHeight());
    }

    /**
     * Drops both shapes and deactivates the view; it is also called inside the stereotype path of
     * update.
     */
    @Override
    protected void initLayers() {
        removePolygon();
        removeBody();
        setActivated(false);
    }

    /**
     * Update the rounded body shape; the UML 1.4 notation setting selects the corner style.
     */
    private void updateBodyShape() {
        // Removing the polygon leaves the rounded body as the only shape; layers and depth are
        // applied before the bounds are set.
        ensureBody();
        removeChildView();
        removePolygon();
        refreshLayers();
        refreshLayerOrder();
        applyDepth();

        Point2 point = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // Under the UML 1.4 preference the corner radius is min(width/3, 25): width 60 gives 20,
        // width 120 gives 25. The node height is passed as the last argument.
        if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
            double cornerRadius = Math.min(width / 3.0d, 25d);
            bodyShape.setRoundRect(point.x, point.y, width, height, cornerRadius, height);
        } else {
            bodyShape.setBounds(point.x, point.y, width, height);
        }
    }

    /**
     * Update points for a hexagon shape (6-point polygon).
     */
    private void updateHexagonPoints() {
        // Example at (0,0), 100×40: the vertices run (0,0), (12,20), (0,40), (88,40), (100,20),
        // (88,0), with the left side notched and the right side pointed.
        ensureHexagon();
        removeChildView();
        removeBody();
        refreshLayers();
        refreshLayerOrder();
        applyDepth();

        Point2 point = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        Point2[] ps = polygonShape.getPoints();

        // Top-left corner
        ps[0].setLocation(point.x, point.y);
        // Left-middle (indented)
        ps[1].setLocation(point.x + width * NOTCH_RATIO, point.y + height / 2.0d);
        // Bottom-left corner
        ps[2].setLocation(point.x, point.y + height);
        // Bottom edge, inset from the right
        ps[3].setLocation(point.x + width - width * NOTCH_RATIO, point.y + height);
        // Right point
        ps[4].setLocation(point.x + width, point.y + height / 2.0d);
        // Top edge, inset from the right
        ps[5].setLocation(point.x + width - width * NOTCH_RATIO, point.y);

        polygonShape.setPoints(ps);
    }

    /**
     * Update points for a send-signal shape (5-point polygon).
     * The indented vertex is on the left side, or on the right side when the presentation is flipped.
     */
    private void updateSendSignalPoints() {
        // Unlike the other shape updates, this one does not call removeChildView.
        ensurePentagon();
        removeBody();
        refreshLayers();
        refreshLayerOrder();
        applyDepth();

        Point2 point = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        Point2[] ps = polygonShape.getPoints();

        // The cast requires a SendSignalActionPresentation and throws ClassCastException
        // otherwise. Example 100×40 at (0,0): the notch lies at (12,20), or when flipped at
        // (88,20).
        if (!((SendSignalActionPresentation) presentation).isFlipped()) {
            // Top-left corner
            ps[0].setLocation(point.x, point.y);
            // Left-middle (indented)
            ps[1].setLocation(point.x + width * NOTCH_RATIO, point.y + height / 2.0d);
            // Bottom-left corner
            ps[2].setLocation(point.x, point.y + height);
            // Bottom-right corner
            ps[3].setLocation(point.x + width, point.y + height);
            // Top-right corner
            ps[4].setLocation(point.x + width, point.y);
        } else {
            // Top-left corner
            ps[0].setLocation(point.x, point.y);
            // Bottom-left corner
            ps[1].setLocation(point.x, point.y + height);
            // Bottom-right corner
            ps[2].setLocation(point.x + width, point.y + height);
            // Right-middle (indented)
            ps[3].setLocation(point.x + width - width * NOTCH_RATIO, point.y + height / 2.0d);
            // Top-right corner
            ps[4].setLocation(point.x + width, point.y);
        }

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
        return ((ActionPresentation) presentation).getNameWidth() <= width;
    }

    @Override
    protected void updateTools() {
        // Sets tool depth to depth − 4 after applyDepth had set it to depth, so this later value
        // is kept.
        updateConnectorLink();
        attachConnector();
        setToolDepth(getDepth() - 4);
    }

    private void updateConnectorLink() {
        ensureConnector();
    }

    /**
     * The factory may return null; registerTool receives that result unchanged.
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

    /**
     * Replaces the array for every ActionView instance at once.
     */
    public static void setSharedObjects(Object[] sharedObjects) {
        ActionView.sharedObjects = sharedObjects;
    }

    /**
     * Reactivates the view after the superclass setup, undoing the deactivation done by
     * initLayers.
     */
    @Override
    protected void initFigureFlags() {
        super.initFigureFlags();
        setActivated(true);
    }
}
