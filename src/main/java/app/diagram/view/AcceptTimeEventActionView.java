/*
 * Draws an accept-time-event-action node with only an editable name label, a stereotype box filled
 * with fixed type text, and an optional floating badge. update() is reached from selection changes
 * and notifications. It re-activates the view, creates missing figures through initViews, then
 * either delegates to layoutAll for notation 2 with a presentation object or rebuilds the
 * stereotype box. No shape figures exist here, so refreshLayers only sets the text colour and
 * applyDepth only places the label, node, handles and tools. The label doubles as the superclass
 * labelFigure, and its initial text comes from the UML AcceptEventAction model element.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.AcceptTimeEventActionPresentation;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.AcceptEventAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcceptTimeEventActionView extends NodeView {
    private static final Logger logger = LoggerFactory.getLogger(AcceptTimeEventActionView.class);
    /**
     * Written into the stereotype box on each update that does not go through layoutAll.
     */
    private static final String TIME_EVENT_TYPE = "accept_time_event";
    private PresentationLabelView stereotypeBox;
    private ActivityNodeBadge connector;

    public AcceptTimeEventActionView(AcceptTimeEventActionPresentation p) {
        super(p);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the base node carries selection, since there is no separate shape figure.
        baseNode.setSelected(selected);
        update();
    }

    @Override
    public void update() {
        // Re-activated on every update because initLayers deactivates the view.
        setActivated(true);
        setDepth(presentation.getDepth());
        initViews();
        if (presentation.getNotation() == 2 && hasPresentationObject()) {
            layoutAll();
        } else {
            removeChildView();
            // This path logs a debug message and lays out no tagged values.
            logger.debug("タグ値は未対応");
            refreshLayers();
            refreshLayerOrder();
            applyDepth();
            // The box is built before its text is set so the text lands in the rebuilt box.
            stereotypeBox.build();
            stereotypeBox.setText(TIME_EVENT_TYPE);
        }
        updateTools();
        updateIconModel();
        refreshIconNodes();
    }

    /**
     * Removing the stereotype box clears the field, so the next initViews creates a new one.
     */
    @Override
    protected void initLayers() {
        removeStereotypeBox();
        setActivated(false);
    }

    private void removeStereotypeBox() {
        if (stereotypeBox != null) {
            removeChild(stereotypeBox);
            stereotypeBox = null;
        }
    }

    @Override
    public void handleNotification(Notifier notifier, Object msg) {
        if (!presentation.isValid()) return;
        update();
    }

    @Override
    protected void initViews() {
        ensureBaseNode();
        initFigureFlags();
        ensureNameFigure();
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
            PresentationModel model = (PresentationModel) getModel();
            labelBox = DiagramFactory.getInstance().createEditableLabel();
            // The same editable label serves as the superclass labelFigure.
            labelFigure = labelBox;
            labelBox.setEditMode((byte) 1);
            labelBox.setModel(model);
            labelBox.setLineWidth(0f);
            // The cast assumes the model element is an AcceptEventAction and throws
            // ClassCastException otherwise; in this class the name text is set only when the label
            // is created.
            AcceptEventAction eventAction = (AcceptEventAction) model.getModelElement();
            labelBox.setText(eventAction.getName());
            labelBox.setFlags(0 | 0x40 | 0x80);
            baseNode.addChild(labelBox);
            addChild(labelBox);
        }
    }

    public void applyDepth() {
        int depth = getDepth();
        // With depth 10 the label sits at 6 and node, handles and tools at 10; updateTools then
        // moves tools to 6.
        labelBox.setDepth(depth - 4);
        setLabelDepth(depth - 4);
        baseNode.setDepth(depth);
        setHandleDepth(depth);
        setToolDepth(depth);
    }

    @Override
    protected void updateTools() {
        updateConnectorLink();
        attachConnector();
        setToolDepth(getDepth() - 4);
    }

    @Override
    public void refreshLayers() {
        // A null text colour leaves the label's current colour unchanged.
        WidgetColor c = ViewStyles.getTextColor(((PresentationModel) getModel()).getPresentation());
        if (c != null) {
            labelBox.setTextColor(c);
        }
    }

    private void updateConnectorLink() {
        ensureConnector();
    }

    /**
     * A new badge is requested on each call; a null result is still passed to registerTool.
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
     * Without a placement point the badge is unregistered and cleared until the next update.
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
}
