/*
 * Draws a join or other pseudostate as one rectangular badge figure that tracks a rectangle
 * presentation, plus a transition tool beside it. The constructor wraps the presentation in a
 * PresentationModel, runs initView to build the figure once, then runs update to copy depth,
 * location and size into it. Notifications rerun update only while the presentation is valid. On
 * each update the tool is kept, created or dropped depending on the pseudostate's kind and its
 * outgoing transitions. It is then placed below the node when the node is wider than tall,
 * otherwise to its right.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;

public class JoinStateView extends BaseNodeView {
    private BadgeFigure bodyFigure;
    private ActivityNodeBadge transitionButton;

    /**
     * Static, so it is shared by all JoinStateView instances.
     */
    private static Object[] extraArgs = null;
    private static final byte FILL_ALPHA = 2;
    private static final byte BORDER_ALPHA = 2;
    private static final byte SHADOW_DEPTH = 7;

    public JoinStateView(RectPresentation joinState) {
        setModel(new PresentationModel(joinState.getModelElement(), joinState));
        initView();
        update();
    }

    public void initView() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        int depth = presentation.getDepth();
        Point2 location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        if (this.bodyFigure == null) {
            this.bodyFigure = new BadgeFigure();
            this.bodyFigure.setLocation(location.x, location.y);
            this.bodyFigure.setWidth(width);
            this.bodyFigure.setHeight(height);
            // Replaced below by depth minus BORDER_ALPHA plus 1, which is depth minus 1; depth 10
            // gives 9.
            this.bodyFigure.setDepth(1);

            int lineStyle = 0;
            lineStyle |= 1;
            lineStyle |= 4;
            this.bodyFigure.setFlags(lineStyle);
            this.bodyFigure.setDepth(depth - BORDER_ALPHA + 1);
            this.bodyFigure.setModel(getModel());
            this.bodyFigure.addListener(this.bodyFigure);
            // Registering the view as a listener lets it receive the figure's events alongside the
            // figure itself.
            this.bodyFigure.addListener(this);
            addChild(this.bodyFigure, true);
        }

        applyStyle();
        updateLayer();
    }

    /**
     * Needs bodyFigure, which initView creates first. The border paint comes from PALETTE[2].
     */
    public void applyStyle() {
        this.bodyFigure.setFillStyle(FILL_ALPHA);
        refreshFigure(this.bodyFigure);
        this.bodyFigure.setPaint(PALETTE[BORDER_ALPHA]);
        this.bodyFigure.setLineStyle(SHADOW_DEPTH);
    }

    public void updateLayer() {
        this.bodyFigure.setShadow((byte) 3);
    }

    public void handleNotification(Notifier sender, Object event) {
        boolean valid = ((RectPresentation) ((PresentationModel) getModel())
                .getPresentation()).isValid();
        if (!valid) {
            return;
        }
        update();
    }

    public void update() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        // updateDepth uses bodyFigure, so initView must have run earlier; the constructor orders
        // the calls that way.
        setDepth(presentation.getDepth());
        updateDepth();
        initView();
        Point2 location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Location and size are copied again here because initView sets them only when it first
        // creates the figure.
        this.bodyFigure.setLocation(location.x, location.y);
        this.bodyFigure.setWidth(width);
        this.bodyFigure.setHeight(height);
        this.bodyFigure.setVisible(true);
        updateTools();
    }

    public void updateDepth() {
        int depth = getDepth();
        this.bodyFigure.setDepth(depth - 1);
    }

    /**
     * Once the figure exists, an empty region always hits; a non-empty region must intersect the
     * figure.
     */
    public boolean hitTest(Area rgn) {
        if (this.bodyFigure == null) {
            return false;
        } else if (!rgn.isEmpty() && !this.bodyFigure.intersects(rgn)) {
            return false;
        }

        return true;
    }

    @Override
    protected void updateTools() {
        initTools();
        updateToolPosition();
        // Tools go one below the view depth, level with the body figure.
        setToolDepth(getDepth() - 1);
    }

    private void initTools() {
        initTransitionTool();
    }

    private void initTransitionTool() {
        PresentationModel model = (PresentationModel) getModel();
        // The model element must be a Pseudostate, or this cast throws ClassCastException.
        Pseudostate pseudostate = (Pseudostate) model.getModelElement();
        boolean isJoinState = (pseudostate.getKind() == PseudostateKind.JOIN_LITERAL);

        // A join that already has outgoing transitions gets no button, and registerTool is then
        // called with null. Any other kind, or a join with no outgoing transitions, keeps an
        // existing button or builds a new one.
        if (isJoinState && !pseudostate.getOutgoings().isEmpty()) {
            this.transitionButton = null;
        } else if (this.transitionButton == null) {
            IconHandle handle =
                    new IconHandle((ImageIcon) IconProvider.getRelationIcon());
            // Activity diagrams get a ToolButton with the flow transition mode and a resource key.
            // Other diagrams get an ActivityNodeBadge with the plain transition mode.
            if (DiagramTypes.isActivityDiagram(model.getPresentation())) {
                this.transitionButton = new ToolButton(handle,
                        "SetMode%com.change_vision.judebiz.control.mode.CreateFlowTransitionSolidArrowMode",
                        1,
                        "diagramview.button.activity_action_state.drop_down_relation");
            } else {
                this.transitionButton = new ActivityNodeBadge(handle,
                        "SetMode%CreateTransitionMode", 1);
            }
            this.transitionButton.setAutoHide(true);
            this.transitionButton.setAlignment(0);
        }
        registerTool(this.transitionButton);
    }

    private void updateToolPosition() {
        if (this.transitionButton != null) {
            showTool(this.transitionButton);
            this.transitionButton.setLocation(computeToolLocation());
        }
    }

    private Point2 computeToolLocation() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        // Only a strictly wider node puts the tool below: 80 by 30 goes underneath, while 30 by 30
        // or 30 by 80 goes on the right.
        if (presentation.getWidth() > presentation.getHeight()) {
            return LabelPlacement.bottomLabelPosition(presentation, this.transitionButton);
        }
        return LabelPlacement.rightLabelPosition(presentation, this.transitionButton);
    }

    protected Object[] getExtraArgs() {
        return extraArgs;
    }

    public static void setExtraArgs(Object[] args) {
        extraArgs = args;
    }
}
