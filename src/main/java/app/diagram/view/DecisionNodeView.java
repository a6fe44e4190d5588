/*
 * Draws a decision node as a closed four-point diamond behind a transparent badge figure that
 * covers the node's bounds. The constructor wraps the presentation in a PresentationModel and
 * builds both figures once. Each update then reads depth, location and size from the presentation
 * again. The badge sits one depth below the view and the diamond two below. The activity badge is
 * rebuilt on every update and dropped when no label position is found for it. Drop-down items live
 * in a static array, so all instances share the last one set.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.DecisionNodePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;

public class DecisionNodeView extends BaseNodeView {

    private BadgeFigure nodeView;
    private ArrowHeadNode diamondNode;
    private ActivityNodeBadge activityNode;
    /**
     * Used both as the badge's frame type and as the diamond's line style.
     */
    private static final byte BORDER_LAYER = 2;
    private static final byte FILL_LAYER = 7;

    private static Object[] dropDownItems;

    public DecisionNodeView(DecisionNodePresentation p) {
        super();
        setModel(new PresentationModel(p.getModelElement(), p));
        // Figures must exist before update, because updateDepths and layoutDiamond dereference
        // nodeView and diamondNode without null checks.
        initNodes();
        update();
    }

    public void handleNotification(Notifier notifier, Object feature) {
        // Notifications for a presentation that is no longer valid are ignored; any other
        // notification triggers a full update.
        if (!getDecisionPresentation().isValid()) {
            return;
        }
        update();
    }

    public void update() {
        int depth = getDecisionPresentation().getDepth();
        setDepth(depth);
        updateDepths();

        // The create methods are null-guarded, so only the first call builds figures; styles and
        // line styles are reapplied on every update.
        initNodes();

        layoutDiamond();
        updateChildren();
    }

    public void updateDepths() {
        int depth = getDepth();
        nodeView.setDepth(depth - 1);
        diamondNode.setDepth(depth - 2);
    }

    private void initNodes() {
        // The diamond is created first because createNodeView registers diamondNode as a listener
        // on the badge; reversing the order would register null.
        createDiamondNode();
        createNodeView();
        refreshLayers();
        refreshLayerOrder();
    }

    private void createNodeView() {
        if (nodeView == null) {
            PresentationModel model = (PresentationModel) getModel();
            int depth = getDecisionPresentation().getDepth();
            nodeView = new BadgeFigure();
            nodeView.setFlags(0 | 1 | 4);
            nodeView.setModel(model);
            nodeView.setDepth(depth - 1);
            // Fully transparent, so the badge shows nothing over the diamond while still covering
            // its bounds.
            nodeView.setOpacity(0.0f);
            nodeView.addListener(nodeView);
            nodeView.addListener(this);
            nodeView.addListener(diamondNode);
            addChild(nodeView, true);
        }

    }

    private void createDiamondNode() {
        if (diamondNode == null) {
            PresentationModel model = (PresentationModel) getModel();
            int depth = getDecisionPresentation().getDepth();
            // Placeholder corners; layoutDiamond writes the real coordinates on every update.
            Point2[] points =
                    new Point2[] { new Point2(), new Point2(), new Point2(), new Point2() };
            diamondNode = new ArrowHeadNode(points);
            diamondNode.setModel(model);
            diamondNode.setDepth(depth - 2);
            diamondNode.setLayer(2);
            diamondNode.setClosed(true);
            addChild(diamondNode);
        }
    }

    public void refreshLayers() {
        DecisionNodePresentation presentation = getDecisionPresentation();
        refreshFigure(diamondNode);
        diamondNode.setWidgetStyle(ViewStyles.getStyle(presentation));
        diamondNode.setFillStyle(FILL_LAYER);
        nodeView.setFrameType(BORDER_LAYER);

    }

    public void refreshLayerOrder() {
        diamondNode.setLineStyle(BORDER_LAYER);
        nodeView.setLineStyle((byte) 1);
    }

    public void layoutDiamond() {
        DecisionNodePresentation p = getDecisionPresentation();
        Point2 position = p.getLocation();
        double width = p.getWidth();
        double height = p.getHeight();
        nodeView.setLocation(position.x, position.y);
        nodeView.setWidth(width);
        nodeView.setHeight(height);
        // diamond corners: left, top, right, bottom
        Point2[] points = diamondNode.getPoints();
        // For location (10,20), width 40 and height 30, the corners are (10,35), (30,20), (50,35)
        // and (30,50).
        points[0].setLocation(position.x, position.y + height / 2.0);
        points[1].setLocation(position.x + width / 2.0, position.y);
        points[2].setLocation(position.x + width, position.y + height / 2.0);
        points[3].setLocation(position.x + width / 2.0, position.y + height);
        diamondNode.setPoints(points);
    }

    private DecisionNodePresentation getDecisionPresentation() {
        return (DecisionNodePresentation) ((PresentationModel) getModel()).getPresentation();
    }

    public boolean intersects(Area a) {
        // Before the badge exists nothing is hit; an empty area always counts as a hit, and
        // otherwise the test is delegated to the badge.
        if (nodeView == null) {
            return false;
        }
        if (!a.isEmpty()) {
            if (!nodeView.intersects(a)) {
                return false;
            }
        }

        return true;
    }

    protected void updateChildren() {
        updateActivityNode();
        updateActivityLabel();
        // The label shares the diamond's depth, two below the view.
        setLabelDepth(getDepth() - 2);
    }

    private void updateActivityNode() {
        createActivityNode();
    }

    private void createActivityNode() {
        activityNode =
                BadgeFactory
                        .forPresentation((ActivityNodePresentation) getPresentation());
        if (activityNode != null) {
            activityNode.setMovable(true);
            activityNode.setMargin(0);
        }
        attachFigure(activityNode);
    }

    private void updateActivityLabel() {
        if (activityNode != null) {
            showTool(activityNode);
            // A null position means the label cannot be placed, so the badge is removed and the
            // field cleared; the next update creates a new one.
            Point2 bounds = getActivityNodeBounds();
            if (bounds == null) {
                removeTool(activityNode);
                activityNode = null;
            } else {
                activityNode.setLocation(bounds);
            }
        }
    }

    private Point2 getActivityNodeBounds() {
        PresentationModel model = (PresentationModel) getModel();
        return LabelPlacement.rectLabelPosition((RectPresentation) model.getPresentation(), activityNode);
    }

    protected Object[] getDropDownItems() {
        return dropDownItems;
    }

    public static void setDropDownItems(Object[] items) {
        dropDownItems = items;
    }

}
