/*
 * Builds and keeps in sync the diagram view of a usage relation: a path whose line carries a name
 * label and stereotype labels. The constructor wraps the UsagePresentation in a PresentationModel,
 * and every later method casts back through it to reach the presentation. Each update rereads the
 * depth, reruns buildComponents, where the name label is created only once, re-derives the depths,
 * applies visibility and refreshes the labels. handleNotification triggers update only while the
 * presentation is valid. When the usage is not visible, its line or curve and all of its labels
 * are hidden and made unselectable.
 */
package app.diagram.view;

import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.UsagePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * View controller of a usage.
 */
public class UsageDiagramView extends RelationEditor {

    private static final byte LINE_STYLE = 2;

    /**
     * The model must be set before buildComponents, because createLabel, applyStyle and update all
     * cast getModel() to PresentationModel and its presentation to UsagePresentation.
     */
    public UsageDiagramView(UsagePresentation usage) {
        super();
        setModel(new PresentationModel(usage.getModelElement(), usage));
        buildComponents();
        update();
    }

    /**
     * createLabel runs after createViews because it attaches the label to lineView, and applyStyle
     * and applyDefaults run last because both dereference nameLabel.
     */
    public void buildComponents() {
        createViews();
        createLabel();
        createSubviews();
        refreshLabels();
        applyStyle();
        applyDefaults();
    }

    private void createLabel() {
        // update calls buildComponents on every pass, so this guard keeps a single name label
        // instead of adding a new child each time.
        if (nameLabel != null) {
            return;
        }
        UsagePresentation presentation = (UsagePresentation) ((PresentationModel) getModel()).getPresentation();

        int labelStyle = 0 | 0x40 | 4 | 0x40000000;
        this.nameLabel = DiagramFactory.getInstance().createLabel();
        // The label's model pairs the usage's model element with the presentation's name label, so
        // the label binds to that label presentation and not to the usage itself.
        PresentationModel labelModel = new PresentationModel(presentation.getModelElement(),
            presentation.getNameLabel());
        nameLabel.setModel(labelModel);

        BindingLabelFigure label = this.nameLabel;
        label.setFlags(labelStyle);
        label.setDepth(-2);
        label.setOpacity(0.0f);
        lineView.attachLabel(label);
        addChild(this.nameLabel);
    }

    @Override
    protected void createViews() {
        super.createViews();
        // These are default offsets; initHook can replace them according to the source's notation.
        setLineOffset(0, 2);
        setLineOffset(1, 0);
        setLineJustification((byte) 1);
        setLineCorner(5);
    }

    @Override
    public void applyStyle() {
        super.applyStyle();
        UsagePresentation presentation = (UsagePresentation) ((PresentationModel) getModel()).getPresentation();
        IconHandle icon = ViewStyles.getIcon(presentation);
        // With an icon the label shows it; without one the label gets a horizontal anchor instead.
        if (icon != null) {
            nameLabel.setIcon(icon);
        } else {
            nameLabel.setHorizontalAnchor((byte) 2);
        }
        nameLabel.setDock((byte) 2);
        setAlignment((byte) 2, (byte) 2);
    }

    @Override
    protected byte getLineWidth() {
        return 1;
    }

    @Override
    public void applyDefaults() {
        super.applyDefaults();
        nameLabel.setRole((byte) 1);
        setHandleMode((byte) 1);
        setLabelAlpha((byte) 1);
    }

    @Override
    public void update() {
        UsagePresentation presentation = (UsagePresentation) ((PresentationModel) getModel()).getPresentation();
        // The depth is set before buildComponents and updateDepth so that the line and label
        // depths derive from the presentation's current value.
        setDepth(presentation.getDepth());
        buildComponents();
        updateDepth();
        initialize();
        refreshLabel(nameLabel, presentation.getNameLabel());
        updateStereotypeLabels();
        updateLabelVisuals();
    }
    
    public void updateDepth() {
        int depth = getDepth();
        // The line sits two levels below the view's depth. The name label sits three levels below,
        // or four in split view. For example, depth 10 gives the line 8 and the labels 7, or 6 in
        // split view.
        setLineDepth(depth - 2);
        int splitOffset = this.isSplitView() ? 4 : 3;
        nameLabel.setDepth(depth - splitOffset);
        setLabelDepth(depth - splitOffset);
    }

    @Override
    protected void refreshLabel(BindingLabelFigure figure, LabelPresentation presentation) {
        // The label is bound first, so even a hidden label keeps its binding; for a hidden usage
        // the refresh of the superclass is skipped.
        bindLabel(figure, presentation);
        Object presentationTarget = presentation.getAttachedPresentation();
        if (presentationTarget instanceof UsagePresentation) {
            UsagePresentation usagePresentation = (UsagePresentation) presentationTarget;
            if (!usagePresentation.isVisible()) {
                figure.setVisible(false);
                figure.setSelectable(false);
                return;
            }
        }
        super.refreshLabel(figure, presentation);
    }

    @Override
    protected void updateStereotypeLabels() {
        PathPresentation presentation = (PathPresentation) ((PresentationModel) getModel()).getPresentation();
        if (presentation instanceof UsagePresentation && ((UsagePresentation) presentation).isVisible()) {
            super.updateStereotypeLabels();
        } else {
            for (int i = 0; i < stereotypeLabels.size(); i++) {
                BindingLabelFigure figure = stereotypeLabels.get(i);
                figure.setVisible(false);
                figure.setSelectable(false);
            }
        }
    }

    @Override
    protected void updateLabelVisuals() {
        // Without a labels list there is nothing to show or hide, so the method returns early.
        if (labels == null) {
            return;
        }
        PathPresentation presentation = (PathPresentation) ((PresentationModel) getModel()).getPresentation();
        if (presentation instanceof UsagePresentation && ((UsagePresentation) presentation).isVisible()) {
            super.updateLabelVisuals();
        } else {
            for (int i = 0; i < labels.size(); i++) {
                BindingLabelFigure figure = labels.get(i);
                figure.setVisible(false);
                figure.setSelectable(false);
            }
        }
    }

    @Override
    public void handleNotification(Notifier what, Object how) {
        // Notifications for an invalid presentation are ignored, so the view never rebuilds from
        // stale data.
        if (!((PresentationModel) getModel()).getPresentation().isValid()) return;
        update();
    }

    public void refresh() {
    }

    @Override
    public void initialize() {
        super.initialize();
        UsagePresentation presentation = (UsagePresentation) ((PresentationModel) getModel()).getPresentation();
        // In split view the curve view carries the visibility; otherwise lineView does.
        if (isSplitView()) {
            curveView.setVisible(presentation.isVisible());
            curveView.setSelectable(presentation.isVisible());
        } else {
            lineView.setVisible(presentation.isVisible());
            lineView.setSelectable(presentation.isVisible());
        }
    }

    @Override
    protected void initHook() {
        UsagePresentation presentation = (UsagePresentation) ((PresentationModel) getModel()).getPresentation();
        this.setVisibility(presentation.isVisible());
        // The cast requires the source to be a ClassifierPresentation; any other source type
        // throws ClassCastException.
        ClassifierPresentation source = (ClassifierPresentation) presentation.getSource();
        // Notations 1 and 3 reset both offsets and justification to zero. Other notations keep
        // justification 1, with a first offset of 2 when ObjectNodeUtils asks for a wide offset
        // and 1 otherwise.
        if (source.getNotation() == 1 || source.getNotation() == 3) {
            setLineOffset(0, 0);
            setLineOffset(1, 0);
            setLineJustification((byte) 0);
        } else {
            if (ObjectNodeUtils.needsWideOffset(presentation.getModelElement())) {
                setLineOffset(0, 2);
            } else {
                setLineOffset(0, 1);
            }
            setLineOffset(1, 0);
            setLineJustification((byte) 1);
        }
    }
}
