/*
 * Draws a shallow history pseudostate from three kinds of figure: a filled body, a transparent
 * rectangle with the same bounds used for hit tests, and three lines forming an H-shaped mark. It
 * also adds a floating handle that switches to transition creation. The constructor wraps the
 * presentation in a PresentationModel, creates the figures and runs update. Every later read of
 * the presentation goes back through that model. update reapplies depth, creates any missing
 * figure, restyles, repositions everything from the presentation's location and size, then
 * refreshes the handle.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ShallowHistoryPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.Icons;

import org.eclipse.emf.common.notify.Notifier;

/**
 * A view for {@link ShallowHistoryPresentation}.
 */
public class ShallowHistoryView extends BaseNodeView {
    /**
     * The outer rectangle of the node.
     */
    private BadgeFigure rectShape;

    /**
     * Created before rectShape because createOuterRect registers it as a listener of the
     * rectangle.
     */
    private BodyFigure historyMarker;
    private ArrowFigure[] stateLines; // three lines

    /**
     * The handle for creating transitions.
     */
    private ActivityNodeBadge toolHandle;

    /**
     * ALIGN_MODE is used as the marker's line width, FILL_MODE as both the rectangle fill style
     * and the lines' line style, and STYLE_MODE as the rectangle's layer.
     */
    private static final byte ALIGN_MODE = 2;

    private static final byte ANCHOR_MODE = 7;

    private static final byte FILL_MODE = 2;

    private static final byte STYLE_MODE = 1;

    /**
     * The constructor.
     *
     * @param pres model
     */
    public ShallowHistoryView(final Presentation pres) {
        super();
        // The model must be set before initViews because every creator reads the presentation from
        // it.
        setModel(new PresentationModel(pres.getModelElement(), pres));
        initViews();
        update();
    }

    public void handleNotification(final Notifier notifier, final Object feature) {
        // Skip the update when the presentation is no longer valid.
        if (!((ShallowHistoryPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
            return;
        }
        update();
    }

    public void update() {
        final int depth = ((ShallowHistoryPresentation) ((PresentationModel) getModel()).getPresentation()).getDepth();
        setDepth(depth);

        // Runs before initViews and touches every figure, so it relies on the constructor having
        // created them.
        applyDepth();

        initViews();

        updateGeometry();

        updateDecorations();
    }

    /**
     * The rectangle sits two levels below the node, the marker one below and the lines three
     * below; depth 5 gives 3, 4 and 2.
     */
    public void applyDepth() {
        final int depth = getDepth();
        rectShape.setDepth(depth - 2);
        historyMarker.setDepth(depth - 1);
        for (int i = 0; i < stateLines.length; i++) {
            stateLines[i].setDepth(depth - 3);
        }
    }

    /**
     * Marker first, because createOuterRect adds it as a listener; styling and layers follow once
     * all figures exist.
     */
    private void initViews() {
        createHistoryMarker();
        createOuterRect();
        createStateLines();

        refreshStyle();
        setLayerOrder();
    }

    private void createStateLines() {

        // Built once with placeholder endpoints and a temporary depth of -2; updateStatesPoints
        // and applyDepth set the real values.
        if (stateLines == null) {
            stateLines = new ArrowFigure[3];
            for (int i = 0; i < 3; i++) {
                stateLines[i] = new ArrowFigure();
                final Point2[] p = new Point2[] { new Point2(), new Point2() };
                stateLines[i].setPoints(p);
                stateLines[i].setDepth(-2);
                stateLines[i].setLineWidth(2);
                addChild(stateLines[i]);
            }
        }
    }

    private void createOuterRect() {
        final PresentationModel model = (PresentationModel) getModel();
        final int depth = ((ShallowHistoryPresentation) model.getPresentation()).getDepth();
        if (rectShape == null) {
            // Fully transparent, so it only carries bounds for hitTest; it listens to itself and
            // also notifies this view and the marker.
            rectShape = new BadgeFigure();
            rectShape.setFlags(1 | 4);
            rectShape.setModel(model);
            rectShape.setDepth(depth - 1);
            rectShape.setOpacity(0f);

            rectShape.addListener(rectShape);
            rectShape.addListener(this);
            rectShape.addListener(historyMarker);

            addChild(rectShape, true);
        }
    }

    private void createHistoryMarker() {
        final PresentationModel model = (PresentationModel) getModel();
        final ShallowHistoryPresentation pres = (ShallowHistoryPresentation) model.getPresentation();
        final Point2 ulc = pres.getLocation();
        final int depth = pres.getDepth();
        if (historyMarker == null) {
            historyMarker = new BodyFigure(ulc.x, ulc.y, pres.getWidth(), pres.getHeight());
            historyMarker.setModel(model);
            historyMarker.setFilled(true);
            historyMarker.setBorderType((byte) 1);
            historyMarker.setDepth(depth - 2);
            historyMarker.setLineWidth(ALIGN_MODE);
            addChild(historyMarker);
        }
    }

    public void refreshStyle() {
        final ShallowHistoryPresentation pres = (ShallowHistoryPresentation) ((PresentationModel) getModel()).getPresentation();

        historyMarker.setAnchorType(ANCHOR_MODE);
        historyMarker.setShapeStyle(ViewStyles.getShapeStyle(pres));

        refreshFigure(historyMarker);

        rectShape.setFillStyle(FILL_MODE);
        for (int i = 0; i < stateLines.length; i++) {
            stateLines[i].setLineStyle((int) FILL_MODE);
        }

    }

    public void setLayerOrder() {
        historyMarker.setLayer((byte) 2);
        rectShape.setLayer(STYLE_MODE);
    }

    public void updateGeometry() {
        updateOuterRect();
        updateHistoryMarker();
        updateStatesPoints();
    }

    /**
     * Two verticals at one third and two thirds of the width, from one third to two thirds of the
     * height, joined by a horizontal at mid-height. At (0,0) with size 30x30: x=10 and x=20 from
     * y=10 to 20, and y=15 from x=10 to 20.
     */
    private void updateStatesPoints() {
        final ShallowHistoryPresentation pres = (ShallowHistoryPresentation) ((PresentationModel) getModel())
                .getPresentation();
        final Point2 ulc = pres.getLocation();
        final double width = pres.getWidth();
        final double height = pres.getHeight();
        Point2[] lp = stateLines[0].getPoints();
        lp[0].setLocation(ulc.x + width / 3, ulc.y + height / 3);
        lp[1].setLocation(ulc.x + width / 3, ulc.y + 2 * height / 3);
        stateLines[0].setPoints(lp);
        stateLines[0].setVisible(true);
        lp = stateLines[1].getPoints();
        lp[0].setLocation(ulc.x + 2 * width / 3, ulc.y + height / 3);
        lp[1].setLocation(ulc.x + 2 * width / 3, ulc.y + 2 * height / 3);
        stateLines[1].setPoints(lp);
        stateLines[1].setVisible(true);
        lp = stateLines[2].getPoints();
        lp[0].setLocation(ulc.x + width / 3, ulc.y + height / 2);
        lp[1].setLocation(ulc.x + 2 * width / 3, ulc.y + height / 2);
        stateLines[2].setPoints(lp);
        stateLines[2].setVisible(true);
    }

    private void updateHistoryMarker() {
        final ShallowHistoryPresentation pres = (ShallowHistoryPresentation) ((PresentationModel) getModel())
                .getPresentation();
        final Point2 ulc = pres.getLocation();
        historyMarker.setLocation(ulc.x, ulc.y);
        historyMarker.setWidth(pres.getWidth());
        historyMarker.setHeight(pres.getHeight());
    }

    private void updateOuterRect() {
        final ShallowHistoryPresentation pres = (ShallowHistoryPresentation) ((PresentationModel) getModel())
                .getPresentation();
        final Point2 ulc = pres.getLocation();
        rectShape.setLocation(ulc.x, ulc.y);
        rectShape.setWidth(pres.getWidth());
        rectShape.setHeight(pres.getHeight());
    }

    /**
     * With no rectangle nothing is hit; an empty area always counts as a hit, and any other area
     * must intersect the rectangle.
     */
    public boolean hitTest(final Area area) {
        if (rectShape == null) {
            return false;
        }

        if (!area.isEmpty() && !rectShape.intersects(area)) {
            return false;
        }
        return true;
    }

    @Override
    protected void updateDecorations() {
        // The handle is placed three levels below the node.
        createHandle();
        updateHandlePosition();
        setHandleDepth(getDepth() - 3);
    }

    /**
     * Create a handle for Create Transition Mode.
     */
    private void createHandle() {
        // The handle is built once with the transition icon and a mode-switch command, but it is
        // registered again on every update.
        if (toolHandle == null) {
            final IconHandle handle = new IconHandle((ImageIcon) Icons.getTransitionIcon());
            toolHandle = new ActivityNodeBadge(
                    handle, "SetMode%CreateTransitionMode", 1);
            toolHandle.setFloating(true);
            toolHandle.setMargin(0);
        }

        registerTool(toolHandle);
    }

    /**
     * Updates the position of the tool handle.
     */
    private void updateHandlePosition() {
        if (toolHandle != null) {
            showTool(toolHandle);
            toolHandle.setLocation(computeHandlePosition());
        }
    }

    private Point2 computeHandlePosition() {
        // Places the handle beside the node, using the presentation cast to RectPresentation.
        return LabelPlacement.rightLabelPosition((RectPresentation) ((PresentationModel) getModel()).getPresentation(), toolHandle);
    }
}
