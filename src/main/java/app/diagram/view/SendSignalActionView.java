/*
 * Builds and keeps in sync the figures that draw a send-signal action node: a five-vertex pointed
 * outline, a name text box, a hidden multiline label and a floating badge from BadgeFactory.
 * update reads the depth from the presentation and lets initViews create any figure that is still
 * missing. It then either hands the whole layout to layoutAll or rebuilds the outline vertices,
 * node bounds, text box, layers and depths itself. Decorations are refreshed last on both paths.
 * handleNotification reruns update only while the presentation is valid, and the figure fields are
 * created once and reused across updates.
 */
package app.diagram.view;

import java.util.Arrays;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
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

/**
 * A view for {@link SendSignalActionPresentation}.
 *
 */
public class SendSignalActionView extends NodeView {

    private static final Logger log = LoggerFactory.getLogger(SendSignalActionView.class);

    /**
     * Share of the width taken by the pointed end; with width 100 the slanted vertices sit 12 in
     * from that side (x+88 unflipped, x+12 flipped) and the tip sits on the edge itself.
     */
    private static final double cornerRatio = 0.12;

    private RoundRectFigure innerShape;

    /**
     * Created with six points and cut to five by ensurePentagonPoints before its first layout;
     * initLayers drops it and the next update builds a fresh one.
     */
    private ArrowHeadNode pentagon;

    /**
     * Also stored in the inherited labelFigure; the non-layoutAll path hides it, so the name is
     * drawn by labelBox.
     */
    private BindingLabelFigure label;

    /**
     * Built once in initViews from presentation, baseNode and labelBox, so createTextNode must run
     * before it.
     */
    private PresentationLabelView box;


    /** The handle of this node. */
    private ActivityNodeBadge handle;

    /**
     * Static, so one value is shared by every instance; setExtraArgs replaces it and getExtraArgs
     * returns it.
     */
    private static Object[] extraArgs = null;
    /**
     * Set on every update before layoutLabel, which subtracts it from both sides of the node
     * width.
     */
    private double labelInset;

    public SendSignalActionView(final SendSignalActionPresentation pres) {
        super(pres);
    }

    /**
     * Passes selection to the base node and to whichever outline exists, checking innerShape
     * before pentagon, then runs a full update so the figures are redrawn.
     */
    @Override
    public void setSelected(final boolean selected) {
        baseNode.setSelected(selected);

        if (innerShape != null) {
            innerShape.setSelected(selected);
        } else if (pentagon != null) {
            pentagon.setSelected(selected);
        }
        update();
    }

    @Override
    public void update() {
        setDepth(presentation.getDepth());

        initViews();

        // Only notation 2 with a presentation object is laid out by layoutAll; every other case
        // takes the manual layout below.
        if (presentation.getNotation() == 2 && hasPresentationObject()) {
            layoutAll();
        } else {
            // The order matters: the outline vertices are written before the bounds, and
            // labelInset must be set before layoutLabel reads it.
            box.refreshFigure();
            updatePentagonPoints();
            labelInset = ActionPresentation.LABEL_INSET;
            updateBounds();
            layoutLabel();
            hideLabel();
            layoutExtras();
            refreshLayers();
            refreshLayerOrder();
            applyDepth();
        }

        // Runs on both paths so the badge and icons follow the geometry just computed.
        updateDecorations();
        layoutHyperlinkIcon();
        refreshIconNodes();
    }

    private void hideLabel() {
        label.setVisible(false);
        updateLabelVisibility();
    }

    @Override
    public void handleNotification(final Notifier notifier, final Object feature) {
        // Skip the update when the presentation is no longer valid.
        if (!presentation.isValid()) {
            return;
        }
        update();
    }

    /**
     * Each create step returns early once its figure exists, so this can run on every update.
     * baseNode is ensured first because the creators register their figures as listeners on it.
     */
    @Override
    protected void initViews() {
        ensureBaseNode();
        initChildren();
        createExtraNodes();
        createTextNode();
        createLabel();

        if (box == null) {
            box = new PresentationLabelView(presentation, baseNode, labelBox);
            addChild(box);
        }

        initHyperlinkIcon();

        refreshLayers();
        refreshLayerOrder();

        applyDepth();
    }

    private void createTextNode() {
        if (labelBox == null) {
            labelBox = DiagramFactory.getInstance()
                    .createLabel();
            labelBox.setAlignment((byte) 1);
            labelBox.setModel(getModel());
            labelBox.setOpacity(0f);
            // Same two flag bits as the label in createLabel, without the extra 4.
            final int mask = 0x40 | 0x80;
            labelBox.setFlags(mask);

            baseNode.addListener(labelBox);
            addChild(labelBox);
        }
    }

    private void createLabel() {
        // Both casts assume the model is a PresentationModel holding a
        // SendSignalActionPresentation, otherwise they throw ClassCastException; the font is read
        // even when the label already exists.
        final PresentationModel model = (PresentationModel) getModel();
        final SendSignalActionPresentation pres = (SendSignalActionPresentation) model.getPresentation();
        if (label == null) {
            label = DiagramFactory.getInstance().createLabel(model);
            labelFigure = label;
            final int mask = 0x40 | 0x80 | 4;
            label.setFlags(mask);
            label.setMultiline(true);
            label.setModel(model);
            label.setOpacity(0f);
            label.setFont(pres.getFont());
            label.setLayer((byte) 1);
            baseNode.addListener(label);
            label.setAutoSize(false);
            label.setInteractive(true);
            addChild(label);
        }
    }

    private void createPentagon() {
        if (pentagon == null) {
            final Point2[] p = {
                    new Point2(),
                    new Point2(),
                    new Point2(),
                    new Point2(),
                    new Point2(),
                    new Point2() };
            pentagon = new ArrowHeadNode(p);
            pentagon.setFlags(4 | 1);
            pentagon.setFilled(true);
            pentagon.setModel(getModel());
            pentagon.setLineWidth(2);
            pentagon.setInteractive(false);
            pentagon.setVisible(true);
            pentagon.setShadowVisible(false);
            baseNode.addListener(pentagon);
            addChild(pentagon);
        }
    }

    /**
     * updatePentagonPoints writes indices 0 to 4, so any point array of another length, such as
     * the six-point one from createPentagon, is swapped for five fresh points.
     */
    private void ensurePentagonPoints() {
        createPentagon();
        if (pentagon.getPoints().length != 5) {
            final Point2[] p = {
                    new Point2(),
                    new Point2(),
                    new Point2(),
                    new Point2(),
                    new Point2() };
            pentagon.setPoints(p);
        }
    }

    /**
     * Outline figures may be absent and are null-checked, but labelBox is used directly, so this
     * must run after createTextNode.
     */
    @Override
    public void refreshLayers() {
        baseNode.setFillStyle((byte) 2);
        if (innerShape != null) {
            innerShape.setLineStyle(2);
            innerShape.setShapeStyle(ViewStyles.getShapeStyle(presentation));
            innerShape.setAnchorType((byte) 7);
        }
        if (pentagon != null) {
            pentagon.setLineStyle(2);
            pentagon.setShapeStyle(ViewStyles.getShapeStyle(presentation));
            pentagon.setAnchorType((byte) 7);
        }
        labelBox.setLineStyle(2);
        labelBox.setFillStyle((byte) 2);
        final WidgetStyle boxStyle =
                ViewStyles.getStyle(presentation);
        if (boxStyle != null) {
            labelBox.setTextStyle(boxStyle);
        }

        setLayers((byte) 2, (byte) 2);
    }

    @Override
    public void refreshLayerOrder() {
        baseNode.setLayer((byte) 1);
        if (innerShape != null) {
            innerShape.setLayer((byte) 2);
        }
        if (pentagon != null) {
            pentagon.setLayer((byte) 2);
        }
        labelBox.setLayer((byte) 1);
        setChildLayer((byte) 1);
    }

    /**
     * Outlines sit one level below the node and the text figures four below. For example, depth 10
     * gives outline 9, labelBox and label 6, base node 10. It needs label and labelBox to exist
     * already.
     */
    public void applyDepth() {
        final int d = getDepth();
        if (innerShape != null) {
            innerShape.setDepth(d - 1);
        }
        if (pentagon != null) {
            pentagon.setDepth(d - 1);
        }
        labelBox.setDepth(d - 4);
        label.setDepth(d - 4);
        setLabelDepth(d - 4);
        baseNode.setDepth(d);
        applyHyperlinkDepth(d);
        applyIconDepth(d);
    }

    private void layoutLabel() {
        // Centres the stack of header, sub-header and label heights vertically, then moves down
        // past the headers. Example: location (0,0), size 100x60, header 10, sub-header 0, label
        // 20: labelY = 30 - 15 = 15, then 25; labelX = 50 - labelWidth/2.
        final Point2 ulc = presentation.getLocation();
        double labelX = ulc.x + presentation.getWidth() / 2;
        double labelY =
                ulc.y + presentation.getHeight() / 2
                        - (presentation.getHeaderHeight()
                                + ((SendSignalActionPresentation) presentation).getSubHeaderHeight() + ((SendSignalActionPresentation) presentation)
                                .getLabelHeight()) / 2;
        // When the stack is taller than the node, the centred start would be above the top edge,
        // so it is reset to half a label height below the top.
        if (labelY < ulc.y) {
            labelY = ulc.y + presentation.getLabelHeight() / 2;
        }

        double labelWidth = presentation.getWidth() - labelInset * 2;
        double labelHeight = presentation.getLabelHeight();
        labelX = labelX - labelWidth / 2;
        labelY = labelY + presentation.getHeaderHeight() + presentation.getSubHeaderHeight();

        // Single-line names force the text box to one line. Otherwise it starts multiline and
        // drops back to one line when fitsLabel reports that the text fits the inner width.
        if (presentation.isSingleLineName()) {
            if (labelBox.isMultiline()) {
                labelBox.setMultiline(false);
            }
        } else {
            if (!labelBox.isMultiline()) {
                labelBox.setMultiline(true);
            }
            labelHeight = ((SendSignalActionPresentation) presentation).getLabelHeight();
            if (fitsLabel(labelWidth)) {
                labelHeight = presentation.getLabelHeight();
                if (labelBox.isMultiline()) {
                    labelBox.setMultiline(false);
                }
            }
        }
        labelBox.setFont(((SendSignalActionPresentation) presentation).getNameFont());
        labelBox.setText(presentation.getLabel());
        labelBox.setEditText(presentation.getLabel());
        labelBox.setBounds(labelX, labelY, labelWidth, labelHeight);

    }

    /**
     * Sizes the base node to the presentation's location and size; the outline is placed
     * separately by updatePentagonPoints.
     */
    protected void updateBounds() {
        final Point2 ulc = presentation.getLocation();
        final double width = presentation.getWidth();
        final double height = presentation.getHeight();
        baseNode.setBounds(ulc.x, ulc.y, width, height);
    }

    /**
     * Removes both outline shapes and turns the shape off; the next update recreates the pentagon
     * through updatePentagonPoints.
     */
    @Override
    protected void initLayers() {
        removePentagon();
        removeInner();
        setShapeEnabled(false);
    }

    /**
     * Drops the child view and inner shape and reapplies layers and depth so a newly created
     * pentagon gets them before its vertices are set. At (0,0) with size 100x40, unflipped gives
     * (0,0),(0,40),(88,40),(100,20),(88,0) and flipped gives
     * (12,0),(0,20),(12,40),(100,40),(100,0).
     */
    private void updatePentagonPoints() {
        ensurePentagonPoints();
        removeChildView();
        removeInner();
        refreshLayers();
        refreshLayerOrder();
        applyDepth();

        final Point2 pos = presentation.getLocation();
        final double width = presentation.getWidth();
        final double height = presentation.getHeight();
        final Point2[] points = pentagon.getPoints();

        if (((SendSignalActionPresentation) presentation).isFlipped()) {
            points[0].setLocation(pos.x + (width * cornerRatio), pos.y);
            points[1].setLocation(pos.x, pos.y + (height / 2));
            points[2].setLocation(pos.x + (width * cornerRatio), pos.y + height);
            points[3].setLocation(pos.x + width, pos.y + height);
            points[4].setLocation(pos.x + width, pos.y);
        } else {
            points[0].setLocation(pos.x, pos.y);
            points[1].setLocation(pos.x, pos.y + height);
            points[2].setLocation(pos.x + width - (width * cornerRatio), pos.y + height);
            points[3].setLocation(pos.x + width, pos.y + (height / 2));
            points[4].setLocation(pos.x + width - (width * cornerRatio), pos.y);
        }
        // The same array is edited in place and then handed back through setPoints.
        pentagon.setPoints(points);
    }

    private void removeInner() {
        if (innerShape != null) {
            removeChild(innerShape);
            innerShape = null;
        }
    }

    /**
     * Removes the pentagon shape.
     */
    private void removePentagon() {
        if (pentagon != null) {
            removeChild(pentagon);
            pentagon = null;
        }
    }

    @Override
    protected boolean hasExtraMargin() {
        return true;
    }

    /**
     * Checks if the label fits to the box or not.
     *
     * @param boxWidth
     *            a width of the box of the pentagon shape
     * @return true if the label fits
     */
    private boolean fitsLabel(final double boxWidth) {
        // Multi-line cases are judged.
        if (!Arrays.asList(LabelSplitter.split(presentation.getLabel()))
                .isEmpty()) {
            return false;
        }

        // Reached only when LabelSplitter returns no parts; the label then fits if its measured
        // width is at most the box width, e.g. 80 within 88.
        final double width = ((SendSignalActionPresentation) presentation).getLabelWidth();
        return width <= boxWidth;
    }

    @Override
    protected void updateDecorations() {
        updateHandle();
        updateHandlePosition();
        setHandleDepth(getDepth() - 4);
    }

    private void updateHandle() {
        createHandle();
    }

    private void createHandle() {
        // Replaced on every update by whatever BadgeFactory returns for the presentation, which
        // may be null.
        handle = BadgeFactory.forPresentation((ActivityNodePresentation) presentation);

        if (handle != null) {
            handle.setFloating(true);
            handle.setMargin(0);
        }
        // registerTool is called even when the factory returned null.
        registerTool(handle);
    }

    /**
     * If no position can be computed, the badge is removed as a tool and the field is cleared
     * until the next createHandle.
     */
    private void updateHandlePosition() {
        if (handle != null) {
            final Point2 point = computeHandlePosition();
            if (point == null) {
                removeTool(handle);
                handle = null;
            } else {
                showTool(handle);
                handle.setLocation(point);
            }
        }
    }

    private Point2 computeHandlePosition() {
        return LabelPlacement.rectLabelPosition(presentation, handle);
    }

    public PresentationLabelView getBox() {
        return box;
    }

    protected Object[] getExtraArgs() {
        return extraArgs;
    }

    public static void setExtraArgs(final Object[] args) {
        extraArgs = args;
    }

    /**
     * The base initialisation runs first; shape drawing is then switched back on, undoing what
     * initLayers disables.
     */
    @Override
    protected void initChildren() {
        super.initChildren();
        setShapeEnabled(true);
    }
}
