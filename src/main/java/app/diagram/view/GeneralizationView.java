/*
 * Shows a generalization relation as a line from the relation-editor base, plus a name label bound
 * to the presentation's name-label presentation. The constructor and every valid notification go
 * through update. update resets the depth from the presentation, shifts the view and label depths,
 * creates any missing label, redraws the curve and rebinds the label. isPrimaryVisible
 * additionally hides children that show another member of this relation's generalization group.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.GeneralizationGroupPresentation;
import net.dalvavo.jmodel.GeneralizationPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * View controller for a generalization relation.
 */
public class GeneralizationView extends RelationEditor {
    /**
     * Offset applied to line end 0 in createViews; end 1 gets no offset.
     */
    protected static final byte DEFAULT_ARROW_SIZE = 2;

    /**
     * Construct the GeneralizationView for the given generalization presentation
     */
    public GeneralizationView(GeneralizationPresentation presentation) {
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

    /**
     * Create the label text node for the generalization.
     */
    protected void createTextNode() {
        // Built once. The label's model wraps the name-label presentation, not the relation
        // itself. The label is added both to lineView and to this view, so createViews must have
        // produced lineView first.
        if (labelFigure == null) {
            GeneralizationPresentation presentation = (GeneralizationPresentation)
                    ((PresentationModel) getModel()).getPresentation();
            int flags = 0 | 0x40 | 4 | 0x40000000;
            labelFigure = DiagramFactory.getInstance().createLabel();
            PresentationModel labelModel = new PresentationModel(presentation.getModelElement(),
                    presentation.getNameLabel());
            labelFigure.setModel(labelModel);
            labelFigure.setFlags(flags);
            labelFigure.setDepth(-2);
            labelFigure.setOpacity(0.0F);
            lineView.addChild(labelFigure);
            addChild(labelFigure);
        }
    }

    @Override
    protected void createViews() {
        super.createViews();
        // Adds flag 0x20 to the line's current flags and keeps the others.
        setStyleFlags(lineView.getFlags() | 0x20);
        setLineOffset(0, DEFAULT_ARROW_SIZE);
        setLineOffset(1, 0);
    }

    @Override
    public void applyStyle() {
        super.applyStyle();

        // A stored label position anchors the label there. Without one, the label falls back to
        // alignment 2.
        Point2 anchor = ViewStyles.getLabelPosition((GeneralizationPresentation)
                ((PresentationModel) getModel()).getPresentation());
        if (anchor != null) {
            labelFigure.setAnchorPoint(anchor);
        } else {
            labelFigure.setAlignment((byte) 2);
        }

        labelFigure.setFontStyle((byte) 2);
        setTextAlignment((byte) 2, (byte) 2);
    }

    @Override
    protected byte getLineWidth() {
        return 1;
    }

    @Override
    public void hideHandles() {
        super.hideHandles();
        labelFigure.setLayer((byte) 1);
        setLabelMode((byte) 1);
        setLabelAlpha((byte) 1);
    }

    @Override
    public void update() {
        GeneralizationPresentation presentation = (GeneralizationPresentation)
                ((PresentationModel) getModel()).getPresentation();
        // The depth is reset from the presentation before updateDepths subtracts from it. Calling
        // updateDepths twice without this reset would lower the depths again.
        setDepth(presentation.getDepth());

        updateDepths();

        createChildViews();
        updateCurve();

        bindLabel(labelFigure, presentation.getNameLabel());
        updateStereotypeLabels();
        updateLabelVisuals();
    }

    public void updateDepths() {
        int depth = getDepth();
        // With presentation depth 10, the view drops to 8 and the label to 7, or to 6 in split
        // view.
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
    public void handleNotification(Notifier subject, Object argument) {
        if (!((PresentationModel) getModel()).getPresentation().isValid()) {
            return;
        }
        update();
    }

    @Override
    protected boolean isPrimaryVisible(ChildFigure child) {
        // Children hidden by the base rule stay hidden. The group check below can only hide more.
        boolean visible = super.isPrimaryVisible(child);
        if (!visible) {
            return false;
        }
        GeneralizationPresentation presentation = (GeneralizationPresentation)
                ((PresentationModel) getModel()).getPresentation();
        if (presentation == null) {
            return true;
        }
        // An ungrouped relation, or one marked grouped but with no group object, adds no extra
        // hiding.
        if (!presentation.isGrouped()) {
            return true;
        }
        GeneralizationGroupPresentation groupPresentation = presentation.getGroup();
        if (groupPresentation == null) {
            return true;
        }
        // The child's model must be a PresentationModel. A child showing a generalization that
        // belongs to this relation's group is hidden; children showing anything else stay visible.
        Presentation primaryPresentation =
                ((PresentationModel) child.getModel()).getPresentation();
        if (primaryPresentation instanceof GeneralizationPresentation) {
            return !groupPresentation.getMembers().contains(primaryPresentation);
        } else {
            return true;
        }
    }
}
