/*
 * Draws an initial-state node as a filled body figure with a transparent frame of the same bounds
 * laid over it, plus a tool button for creating transitions. The constructor wraps the
 * presentation in a PresentationModel, builds the child figures once, then calls update. Later
 * notifications run update again only while the presentation is valid. update reads the depth from
 * the presentation, restacks the children relative to it, copies location and size to both
 * figures, and registers and places the transition button. One static array of shared data serves
 * every instance.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.InitialStatePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

/**
 * Initial State のFigure
 */
public class InitialStateFigure extends BaseNodeView {
    private static final byte FRAME_MARGIN = 2;
    private static final byte FRAME_PADDING = 2;
    private static final byte CORNER_RADIUS = 7;
    /**
     * Used as the body's line width in setFillStyle; the frame gets width 1.
     */
    private static final byte BORDER_WIDTH = 2;
    /**
     * Transparent frame covering the node's bounds; intersects tests against it, and it forwards
     * events to itself, this view and the body.
     */
    private BadgeFigure outerFrame;
    private BodyFigure boundsRect;
    /**
     * Built on the first addToolButtons call and reused by every later update.
     */
    private ActivityNodeBadge transitionButton;
    /**
     * Static, so setSharedData replaces the array seen by every InitialStateFigure at once.
     */
    private static Object[] sharedData;

    public InitialStateFigure(Presentation presentation) {
        // The model must be set first, because initFigures and update read the presentation
        // through getModel.
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        initFigures();
        update();
    }

    public void handleNotification(Notifier notifier, Object args) {
        // An invalid presentation leaves the figures as they were last drawn.
        if (!(((InitialStatePresentation) ((PresentationModel) getModel()).getPresentation()).isValid())) {
            return;
        }

        update();
    }

    public void update() {
        setDepth(((InitialStatePresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
        updateDepth();
        updateBounds();
        addToolButtons();
    }

    /**
     * Both children sit above the view's own depth; for depth 10 the frame gets 8 and the body 9.
     */
    public void updateDepth() {
        int depth = getDepth();

        outerFrame.setDepth(depth - 2);

        int bodyDepth = depth - 1;

        boundsRect.setDepth(bodyDepth);
    }

    /**
     * The body is built before the frame because the frame registers the body as a listener. The
     * style steps dereference both figures, so they come last.
     */
    private void initFigures() {
        createBoundsRect();
        createOuterFrame();
        applyStyle();
        setFillStyle();
    }

    private void createOuterFrame() {
        PresentationModel pModel = (PresentationModel) getModel();
        int depth = ((InitialStatePresentation) pModel.getPresentation()).getDepth();

        // The null check means a second call does nothing, so the listeners are registered only
        // once.
        if (outerFrame == null) {
            outerFrame = new BadgeFigure();
            outerFrame.setFlags(0 | 1 | 4);
            outerFrame.setModel(pModel);
            outerFrame.setDepth(depth - 1);
            outerFrame.setOpacity(0.0F);
            outerFrame.addListener(outerFrame);
            outerFrame.addListener(this);
            outerFrame.addListener(boundsRect);
            addChild(outerFrame, true);
        }
    }

    private void createBoundsRect() {
        PresentationModel presentationModel = (PresentationModel) getModel();
        InitialStatePresentation pObject = (InitialStatePresentation) presentationModel.getPresentation();
        Point2 pLocation = pObject.getLocation();
        int depth = pObject.getDepth();

        if (boundsRect == null) {
            // The body starts at the presentation's bounds; updateBounds keeps it in step
            // afterwards.
            boundsRect = new BodyFigure(pLocation.x, pLocation.y, pObject.getWidth(), pObject.getHeight());

            boundsRect.setModel(presentationModel);

            boundsRect.setFilled(true);
            boundsRect.setDepth(depth - 2);
            boundsRect.setLayer(2);
            addChild(boundsRect);
        }
    }

    public void applyStyle() {
        boundsRect.setFillStyle((byte) 7);
        boundsRect.setLineStyle(2);
        boundsRect.setStyle((byte) 2);
        boundsRect.setColor(PALETTE[2]);
        attachFigure(boundsRect);
        outerFrame.setBorderStyle((byte) 2);
    }

    public void setFillStyle() {
        boundsRect.setLineWidth(BORDER_WIDTH);
        outerFrame.setLineWidth((byte) 1);
    }

    /**
     * Both figures get identical bounds, so the frame used for hit tests matches the drawn body.
     */
    public void updateBounds() {
        InitialStatePresentation pObject = (InitialStatePresentation) ((PresentationModel) getModel()).getPresentation();
        Point2 pLocation = pObject.getLocation();
        double width = pObject.getWidth();
        double height = pObject.getHeight();
        outerFrame.setLocation(pLocation.x, pLocation.y);
        outerFrame.setWidth(width);
        outerFrame.setHeight(height);
        boundsRect.setLocation(pLocation.x, pLocation.y);
        boundsRect.setWidth(width);
        boundsRect.setHeight(height);
    }

    /**
     * Returns false before the frame exists. An empty area always counts as a hit; any other area
     * must touch the frame.
     */
    public boolean intersects(Area area) {
        if (outerFrame == null) {
            return false;
        } else if ((!(area.isEmpty())) && (!(outerFrame.intersects(area)))) {
            return false;
        }

        return true;
    }

    protected void addToolButtons() {
        addModeButtons();
        updateTransitionButton();
        // Tool buttons are stacked two levels above the view's depth.
        setToolDepth(getDepth() -2);
    }

    private void addModeButtons() {
        createCreateTransitionButton();
    }

    /**
     * The button is created once, but registerTool runs on every update.
     */
    private void createCreateTransitionButton() {
        if (transitionButton == null) {
            IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getTransitionIcon());

            transitionButton = new ActivityNodeBadge(
                    iconHandle,
                    "SetMode%CreateTransitionMode",
                    1
            );

            transitionButton.setEnabled(true);
            transitionButton.setGroup(0);
        }
        registerTool(transitionButton);
    }

    private void updateTransitionButton() {
        if (transitionButton != null) {
            attachFigure(transitionButton);
            transitionButton.setLocation(getTransitionButtonPosition());
        }
    }

    protected Object[] getSharedData() {
        return sharedData;
    }

    public static void setSharedData(Object[] args) {
        InitialStateFigure.sharedData = args;
    }

    private Point2 getTransitionButtonPosition() {
        // Asks LabelPlacement for a spot to the right of the presentation's rectangle, sized for
        // the button.
        return LabelPlacement.rightLabelPosition((RectPresentation) ((PresentationModel) getModel()).getPresentation(), transitionButton);
    }
}
