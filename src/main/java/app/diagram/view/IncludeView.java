/*
 * Shows an include relation as a line from the relation-editor base, plus a non-editable name
 * label. createViews sets the line's end offsets, justification and corner. update resets the
 * depth from the presentation, creates the label if missing, redraws the curve and rebinds the
 * label, then adjusts depths last.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.IncludePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

public class IncludeView extends RelationEditor {
    private static final byte DEFAULT_ROUNDING = 2;

    /**
     * Construct an IncludeView for the given include presentation.
     */
    public IncludeView(IncludePresentation presentation) {
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        createChildViews();
        update();
    }

    public void createChildViews() {
        createViews();
        createTextNode();
        createViews();
        applyStyle();
        hideHandles();
    }

    private void createTextNode() {
        PresentationModel model = (PresentationModel) getModel();
        IncludePresentation presentation = (IncludePresentation) model.getPresentation();
        // Built once. The label is first created for the relation model and then switched to a
        // model of the name-label presentation. It is added to this view only, not to the line.
        if (labelFigure == null) {
            int depth = presentation.getDepth();
            int flags = 0 | 4 | 0x40 | 0x40000000;
            labelFigure = DiagramFactory.getInstance().createLabel(model);
            PresentationModel labelModel = new PresentationModel(presentation.getModelElement(), presentation.getNameLabel());
            labelFigure.setModel(labelModel);
            labelFigure.setDepth(depth - 2);
            labelFigure.setFlags(flags);
            labelFigure.setOpacity(0.0F);
            labelFigure.setEditable(false);
            addChild(labelFigure);
        }
    }

    @Override
    protected void createViews() {
        super.createViews();
        // End 0 is offset by 1 and end 1 not at all. The line gets justification 1 and corner 5.
        setLineOffset(0, 1);
        setLineOffset(1, 0);
        setLineJustification((byte) 1);
        setLineCorner(5);
    }

    @Override
    public void applyStyle() {
        super.applyStyle();
        // Alignment 2 is always applied, and a stored label position additionally anchors the
        // label.
        labelFigure.setAlignment((byte) 2);
        Point2 anchor = ViewStyles.getLabelPosition(((PresentationModel) getModel()).getPresentation());
        if (anchor != null) {
            labelFigure.setAnchorPoint(anchor);
        }
        labelFigure.setFontStyle((byte) 2);
        setTextAlignment((byte) 2, (byte) 2);
    }

    @Override
    public void update() {
        IncludePresentation presentation = (IncludePresentation) ((PresentationModel) getModel()).getPresentation();

        setDepth(presentation.getDepth());

        createChildViews();
        updateCurve();

        bindLabel(labelFigure, presentation.getNameLabel());
        updateStereotypeLabels();
        // Depths are adjusted last, after the depth was reset from the presentation at the start
        // of update.
        updateDepths();
    }

    @Override
    public void hideHandles() {
        super.hideHandles();
        labelFigure.setLayer((byte) 1);
    }

    public void updateDepths() {
        int depth = getDepth();
        // With depth 10, the view becomes 9 and the label 8, or 7 in split view.
        setDepth(depth - 1);
        int count;
        if (isSplitView()) {
            count = 3;
        } else {
            count = 2;
        }
        labelFigure.setDepth(depth - count);
        setLabelDepth(depth - count);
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
}
