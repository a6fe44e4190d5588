/*
 * Shows an information flow relation as a line plus a name label bound to the name-label
 * presentation. update resets the depth, creates any missing label, shifts the depths and redraws
 * the curve. The curve redraw also sets the whole view's visibility from the line's presentation,
 * and then update rebinds the label. Selection is handled by the line view alone.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.InformationFlowPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * View controller for a information flow relationship.
 */
public class InformationFlowView extends RelationEditor {
    private static final byte DEFAULT_ARROW_STYLE = 2;

    /**
     * Construct the InformationFlowView for the given presentation
     *
     * @param presentation the model for the link
     */
    public InformationFlowView(InformationFlowPresentation presentation) {
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        createChildViews();
        update();
    }

    public void createChildViews() {
        createViews();
        createTextNode();
        createViews();
        refreshLabels();
        applyStyle();
        hideHandles();
    }

    private void createTextNode() {
        // Built once, with a model of the name-label presentation. It is added to this view only.
        if (labelFigure == null) {
            InformationFlowPresentation presentation = (InformationFlowPresentation)
                    ((PresentationModel) getModel()).getPresentation();
            int flags = 0 | 0x40 | 4 | 0x40000000;
            labelFigure = DiagramFactory.getInstance().createLabel();
            PresentationModel labelModel = new PresentationModel(presentation.getModelElement(),
                    presentation.getNameLabel());
            labelFigure.setModel(labelModel);
            labelFigure.setFlags(flags);
            labelFigure.setOpacity(0.0F);
            addChild(labelFigure);
        }
    }

    @Override
    protected void createViews() {
        super.createViews();
        // initHook reapplies the line offsets, justification and corner each time createViews
        // runs.
        initHook();
    }

    @Override
    public void applyStyle() {
        super.applyStyle();

        Point2 anchor = ViewStyles.getLabelPosition((InformationFlowPresentation)
                ((PresentationModel) getModel()).getPresentation());
        // A stored label position anchors the label. Otherwise it falls back to alignment 2.
        if (anchor != null) {
            labelFigure.setAnchorPoint(anchor);
        } else {
            labelFigure.setAlignment((byte) 2);
        }

        labelFigure.setFontStyle((byte) 2);
        setTextAlignment((byte) 2, (byte) 2);
    }

    @Override
    public void hideHandles() {
        super.hideHandles();
        labelFigure.setLayer((byte) 1);
        setLabelMode((byte) 1);
        setLabelAlpha((byte) 1);
    }

    public void updateDepths() {
        int depth = getDepth();
        // Depth 10 gives the view 8 and the label 7, or 6 in split view.
        setDepth(depth - 2);
        int count;
        if (isSplitView()) {
            count = 4;
        } else {
            count = 3;
        }
        labelFigure.setDepth(depth - count);
        setLabelDepth(depth - count);
    }

    @Override
    public void update() {
        InformationFlowPresentation presentation = (InformationFlowPresentation)
                ((PresentationModel) getModel()).getPresentation();

        setDepth(presentation.getDepth());

        createChildViews();
        // updateDepths runs after the depth was reset from the presentation, so its subtractions
        // always start from the stored depth.
        updateDepths();
        updateCurve();

        bindLabel(labelFigure, presentation.getNameLabel());
        updateStereotypeLabels();
        updateLabelVisuals();
    }

    @Override
    public void handleNotification(Notifier subject, Object argument) {
        if (!((PresentationModel) getModel()).getPresentation().isValid()) {
            return;
        }
        update();
    }

    public void onLoad() {
    }

    @Override
    protected void initHook() {
        // End 0 is offset by 1 and end 1 not at all.
        setLineOffset(0, 1);
        setLineOffset(1, 0);
        setLineJustification((byte) 1);
        setLineCorner(5);
    }

    @Override
    protected void updateCurve() {
        super.updateCurve();
        // Visibility follows the presentation in the line view's model, which must be a
        // BinaryRelationPresentation.
        setVisibility(((BinaryRelationPresentation) ((PresentationModel)
                lineView.getModel()).getPresentation()).isVisible());
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is passed only to the line view; super.setSelected is not called.
        lineView.setSelected(selected);
    }
}
