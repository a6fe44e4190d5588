/*
 * Shows a final-state node as a FinalStateFigure with a transparent badge figure laid over the
 * same rectangle. The constructor wraps the presentation in a PresentationModel, builds both
 * figures in initView, and runs update, which sets depth and then bounds. Model notifications
 * rerun update only while the presentation is valid. The overlay badge forwards its events to this
 * view and to the final figure. When a child other than the final figure changes, onChildChanged
 * copies the view's fill and line colors onto the final figure.
 */
package app.diagram.view;

import java.awt.Color;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.FinalStatePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

public class FinalStateView extends BaseNodeView {
    private BadgeFigure bodyFigure;
    private FinalStateFigure finalFigure;

    private static final byte FILL_ALPHA = 2;
    private static final byte SHADOW_DEPTH = 7;
    private static final byte BORDER_ALPHA = 2;
    private static final byte STROKE_WIDTH = 1;

    private ToolButton dataFlowButton;
    /**
     * Static, so it is shared across all FinalStateView instances.
     */
    private static Object[] extraArgs = null;

    public FinalStateView(Presentation finalState) {
        setModel(new PresentationModel(finalState.getModelElement(), finalState));
        initView();
        update();
    }

    public void handleNotification(Notifier sender, Object event) {
        boolean valid = ((FinalStatePresentation) ((PresentationModel) getModel())
                .getPresentation()).isValid();
        if (!valid) {
            return;
        }
        update();
    }

    public void update() {
        FinalStatePresentation presentation =
                (FinalStatePresentation) ((PresentationModel) getModel()).getPresentation();

        // updateDepth dereferences both figures, so initView must already have created them; the
        // constructor ensures this by calling initView before update.
        setDepth(presentation.getDepth());
        updateDepth();
        updateBounds();
        updateTools();
    }

    public void updateDepth() {
        int depth = getDepth();
        // These values replace the ones initView gave. The badge goes to depth minus 2 and the
        // final figure to depth minus 1, whose setDepth then puts its shapes at minus 2 and minus
        // 3. So depth 10 gives badge 8, final figure 9, outer shape 8 and inner shape 7.
        this.bodyFigure.setDepth(depth - 2);
        this.finalFigure.setDepth(depth - 1);
    }

    protected void initView() {
        PresentationModel model = (PresentationModel) getModel();
        FinalStatePresentation entity =
                (FinalStatePresentation) model.getPresentation();
        int depth = entity.getDepth();

        // The final figure is built before the badge because the badge registers it as a listener
        // below.
        if (this.finalFigure == null) {
            this.finalFigure = new FinalStateFigure(entity);
            this.finalFigure.setModel(model);
            this.finalFigure.setDepth(depth - 2);
            // Sets both inner shapes to 2, overriding the offsets the previous line produced until
            // updateDepth calls setDepth again.
            this.finalFigure.setZOrder(2);
            addChild(this.finalFigure);
        }
        if (this.bodyFigure == null) {
            this.bodyFigure = new BadgeFigure();
            int lineStyle = 0;
            lineStyle |= 1;
            lineStyle |= 4;
            this.bodyFigure.setFlags(lineStyle);
            this.bodyFigure.setModel(model);
            this.bodyFigure.setDepth(depth - 1);
            // Opacity 0 keeps the badge itself from showing; it still carries the three listeners
            // added below.
            this.bodyFigure.setOpacity(0.0F);

            this.bodyFigure.addListener(this.bodyFigure);
            this.bodyFigure.addListener(this);
            this.bodyFigure.addListener(this.finalFigure);
            addChild(this.bodyFigure, true);
        }
        applyStyle();
        updateLayer();
    }

    /**
     * PALETTE[1] paints the outline and PALETTE[2] the fill. The outer anchor is always
     * black, whatever the style colors are.
     */
    public void applyStyle() {
        this.finalFigure.setLineStyle(SHADOW_DEPTH);
        this.finalFigure.setAnchors(PALETTE[1], PALETTE[2]);
        this.finalFigure.setFillStyle(FILL_ALPHA);
        this.finalFigure.setAnchor(ColorFactory.getInstance().get(Color.BLACK));
        this.bodyFigure.setFillStyle(FILL_ALPHA);
    }

    protected void onChildChanged(ChildFigure child) {
        // Skipping the final figure keeps its own changes from pushing colors back onto it.
        if (child != this.finalFigure) {
            this.finalFigure.setFillColor(getFillColor());
            this.finalFigure.setLineColor(getLineColor());
        }
    }

    public void updateLayer() {
        this.finalFigure.setShadow((byte) 2);
        this.bodyFigure.setShadow((byte) 1);
    }

    public void updateBounds() {
        FinalStatePresentation presentation =
                (FinalStatePresentation) ((PresentationModel) getModel()).getPresentation();

        Point2 location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The badge covers the full presentation rectangle, and setBounds on the final figure
        // derives its inset inner shape from the same numbers.
        this.bodyFigure.setLocation(location.x, location.y);
        this.bodyFigure.setWidth(width);
        this.bodyFigure.setHeight(height);
        this.finalFigure.setBounds(location.x, location.y, width, height);
    }

    @Override
    protected void updateTools() {
    }

    private void initTools() {
        initDataFlowTool();
    }

    private void initDataFlowTool() {
        // Created only once; the button is reused on later calls and rebuilt only after
        // updateToolPosition clears the field.
        if (this.dataFlowButton == null) {
            IconHandle handle =
                    new IconHandle((ImageIcon) IconProvider.getRelationIcon());
            this.dataFlowButton = new ToolButton(handle,
                    "SetMode%CreateDataFlowMode", 1,
                    "diagramview.button.anchor.drop_down_relation");

            this.dataFlowButton.setAutoHide(true);
            this.dataFlowButton.setAlignment(0);
        }
        registerTool(this.dataFlowButton);
    }

    private void updateToolPosition() {
        if (this.dataFlowButton != null) {
            Point2 location = computeToolLocation();
            // A null placement removes the button and clears the field, so the next
            // initDataFlowTool call creates a new one.
            if (location == null) {
                removeTool(this.dataFlowButton);
                this.dataFlowButton = null;
            } else {
                showTool(this.dataFlowButton);
                this.dataFlowButton.setLocation(location);
            }
        }
    }

    private Point2 computeToolLocation() {
        // The tool is always placed to the right of the node, whatever the node's proportions.
        return LabelPlacement.rightLabelPosition((FinalStatePresentation) ((PresentationModel) getModel())
                .getPresentation(), this.dataFlowButton);
    }

    protected Object[] getExtraArgs() {
        return extraArgs;
    }

    public static void setExtraArgs(Object[] args) {
        extraArgs = args;
    }
}
