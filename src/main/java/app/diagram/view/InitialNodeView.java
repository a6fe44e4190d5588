/*
 * Shows an activity initial node as a shape figure inside a badge frame with the same bounds, plus
 * an optional tool badge placed to its right. The constructor creates the shape before the frame,
 * because the frame adopts the shape as a child, and then styles and layers both. update runs on
 * construction and on each valid notification. It resets the depth, the figure depths, the bounds
 * and the tool badge. The presentation is cast to InitialNodePresentation,
 * ActivityNodePresentation and RectPresentation, so it must be all three.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.InitialNodePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;

/**
 * View component for an activity diagram initial node.
 */

public class InitialNodeView extends BaseNodeView {
    /**
     * Frame badge on layer 1, under the shape on layer 2. It is the figure used for hit testing.
     */
    private BadgeFigure frameNode;
    private BodyFigure shapeNode;
    /**
     * Replaced by a fresh BadgeFactory result on every updateTools call, and may be null.
     */
    private ActivityNodeBadge iconButton;
    /**
     * Shared by all instances through the static setArguments.
     */
    private static Object[] arguments;

    /**
     * Passed both to the shape's setAlignment and to the frame's setFontStyle.
     */
    private static final byte DEFAULT_SHAPE_STYLE = 2;
    /**
     * Index into the inherited PALETTE for the shape's paint.
     */
    private static final byte DEFAULT_FILL = 2;
    private static final byte DEFAULT_SHADOW = 7;
    private static final byte DEFAULT_LINE_WIDTH = 2;

    /**
     * Construct the Initial Node.
     */
    public InitialNodeView(Presentation presentation) {
        // Any Presentation is accepted here, but later casts require an InitialNodePresentation.
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        createChildViews();
        update();
    }

    public void handleNotification(Notifier subject, Object data) {
        InitialNodePresentation presentation = (InitialNodePresentation)
                ((PresentationModel) this.getModel()).getPresentation();
        if (!presentation.isValid()) {
            return;
        }
        update();
    }

    public void update() {
        setDepth(((InitialNodePresentation)
                ((PresentationModel) this.getModel()).getPresentation()).getDepth());
        // The depth is reset from the presentation first, so updateDepths always subtracts from
        // the stored value.
        updateDepths();
        updatePresentationBounds();
        updateTools();
    }

    public void updateDepths() {
        int depth = getDepth();
        // Depth 10 gives the frame 8 and the shape 9. This replaces the creation-time depths of 9
        // for the frame and 8 for the shape.
        frameNode.setDepth(depth - 2);
        shapeNode.setDepth(depth - 1);
    }

    public void createChildViews() {
        // The shape comes first because createFrameNode adds shapeNode to the frame.
        createShapeNode();
        createFrameNode();
        applyStyles();
        updateZOrder();
    }

    private void createFrameNode() {
        PresentationModel model = (PresentationModel) this.getModel();
        int depth = ((InitialNodePresentation) model.getPresentation()).getDepth();
        if (frameNode == null) {
            frameNode = new BadgeFigure();
            frameNode.setFlags(0 | 1 | 4);
            frameNode.setModel(model);
            frameNode.setDepth(depth - 1);
            frameNode.setOpacity(0.0F);
            frameNode.addListener(frameNode);
            frameNode.addListener(this);
            frameNode.addChild(shapeNode);
            addChild(frameNode, true);
        }
    }

    private void createShapeNode() {
        PresentationModel model = (PresentationModel) this.getModel();
        InitialNodePresentation presentation = (InitialNodePresentation) model.getPresentation();
        Point2 position = presentation.getLocation();
        int depth = presentation.getDepth();
        if (shapeNode == null) {
            // Initial bounds come from the presentation. updatePresentationBounds refreshes them
            // on every update.
            shapeNode = new BodyFigure(
                    position.x, position.y, presentation.getWidth(), presentation.getHeight());
            shapeNode.setModel(model);
            shapeNode.setMovable(true);
            shapeNode.setDepth(depth - 2);
            shapeNode.setAppearance(2);
            addChild(shapeNode);
        }
    }

    public void applyStyles() {
        shapeNode.setShadow(DEFAULT_SHADOW);
        shapeNode.setLineWidth(DEFAULT_LINE_WIDTH);
        shapeNode.setAlignment(DEFAULT_SHAPE_STYLE);
        shapeNode.setPaint(PALETTE[DEFAULT_FILL]);
        addChild(shapeNode);
        frameNode.setFontStyle(DEFAULT_SHAPE_STYLE);
    }

    public void updateZOrder() {
        shapeNode.setLayer((byte) 2);
        frameNode.setLayer((byte) 1);
    }

    public void updatePresentationBounds() {
        PresentationModel model = (PresentationModel) this.getModel();
        InitialNodePresentation presentation = (InitialNodePresentation) model.getPresentation();

        Point2 position = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // The frame and the shape always share the presentation's location and size.
        frameNode.setLocation(position.x, position.y);
        frameNode.setWidth(width);
        frameNode.setHeight(height);
        shapeNode.setLocation(position.x, position.y);
        shapeNode.setWidth(width);
        shapeNode.setHeight(height);
    }

    public boolean intersects(Area area) {
        // A view with no frame hits nothing. Otherwise an empty area always hits, and any other
        // area hits only if the frame intersects it.
        if (frameNode == null) {
            return false;
        }

        if (!area.isEmpty() && !frameNode.intersects(area)) {
            return false;
        }

        return true;
    }

    @Override
    protected void updateTools() {
        createIconButton();
        updateIconPosition();
        // Tools sit two levels below the view's depth.
        setToolDepth(getDepth() - 2);
    }

    private void createIconButton() {
        createIconButtonNode();
    }

    private void createIconButtonNode() {
        // A badge is requested from the factory on each call, replacing the previous field value.
        // The cast requires an ActivityNodePresentation.
        iconButton = BadgeFactory.forPresentation(
                (ActivityNodePresentation) getPresentation()
        );
        if (iconButton != null) {
            iconButton.setEnabled(true);
            iconButton.setPriority(0);
        }
        // Added even when BadgeFactory.forPresentation returned null.
        registerTool(iconButton);
    }

    private void updateIconPosition() {
        // There is nothing to place when the factory returned no badge.
        if (iconButton == null) {
            return;
        }

        Point2 position = computeIconPosition();
        // When LabelPlacement finds no position, the badge is removed from the tools. Otherwise it
        // is shown at the computed point.
        if (position == null) {
            removeTool(iconButton);
            iconButton.setLocation(position);
        } else {
            showTool(iconButton);
            iconButton.setLocation(position);
        }
    }

    private Point2 computeIconPosition() {
        RectPresentation presentation = (RectPresentation) ((PresentationModel)
                getModel()).getPresentation();
        // Requires the presentation to be a RectPresentation.
        return LabelPlacement.rightLabelPosition(presentation, iconButton);
    }

    protected Object[] getArguments() {
        return arguments;
    }

    public static void setArguments(Object[] args) {
        InitialNodeView.arguments = args;
    }
}
