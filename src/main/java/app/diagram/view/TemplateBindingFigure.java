/*
 * Draws a template binding as a relation line with an attached, non-editable name label tied to
 * the binding's name label presentation. The constructor wraps the presentation in a
 * PresentationModel, lays out, then updates. Update sets the depth from the presentation, lays out
 * again, assigns depths, reapplies visibility and syncs the label. createBindingFigure builds the
 * label only once, and applyStyle and hideHandles use it, so they must run after it. Any
 * notification on a still-valid presentation triggers a full update.
 */
package app.diagram.view;

import net.dalvavo.jmodel.TemplateBindingPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * The view of the TemplateBinding presentation.
 */
public class TemplateBindingFigure extends RelationEditor {

    protected BindingLabelFigure bindingFigure;

    private static final byte TEXT_MARGIN = 2;
    private static final byte BORDER_MARGIN = 2;

    public TemplateBindingFigure(final TemplateBindingPresentation aModel) {
        super();
        setModel(new PresentationModel(aModel.getModelElement(), aModel));
        initLayout();
        update();
    }

    public void initLayout() {
        createViews();
        createBindingFigure();
        createViews();
        applyStyle();
        hideHandles();
    }

    private void createBindingFigure() {
        if (this.bindingFigure == null) {
            TemplateBindingPresentation binding = (TemplateBindingPresentation) ((PresentationModel) getModel()).getPresentation();
            // option bits of the binding label
            int flags = 0 | 0x40 | 4 | 0x40000000;

            this.bindingFigure = DiagramFactory.getInstance().createLabel();
            PresentationModel model = new PresentationModel(binding.getModelElement(), binding.getNameLabel());
            this.bindingFigure.setModel(model);
            this.bindingFigure.setFlags(flags);
            this.bindingFigure.setOpacity(0.0f);
            this.bindingFigure.setAttached(true);
            this.bindingFigure.setEditable(false);
            this.attachFigure(this.bindingFigure);
        }
    }

    /**
     * Creates views.
     */
    @Override
    protected void createViews() {
        super.createViews();
        // initHook runs after the base views exist, so its line settings apply to them.
        initHook();
    }

    /**
     * Updates this view.
     */
    @Override
    public void update() {
        TemplateBindingPresentation binding = (TemplateBindingPresentation) ((PresentationModel) lineView.getModel()).getPresentation();
        setDepth(binding.getDepth());
        initLayout();
        refreshLayout();
        initialize();
        handleChild(this.bindingFigure, binding.getNameLabel());
        updateStereotypeLabels();
    }

    /**
     * Assigns the depths of the line and its labels.
     */
    public void refreshLayout() {
        int depth = getDepth();
        setDepth(depth - 2);
        int offset = isSplitView() ? 4 : 3;
        bindingFigure.setDepth(depth - offset);
        setLabelDepth(depth - offset);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Visibility follows the presentation's visible flag on each initialize.
        setVisibility((((TemplateBindingPresentation) ((PresentationModel) lineView.getModel()).getPresentation()).isVisible()));
    }

    @Override
    protected void initHook() {
        setLineOffset(0, 0);
        setLineOffset(1, 1);
        setLineJustification((byte) 1);
        setLineCorner(5);
    }

    @Override
    public void applyStyle() {
        super.applyStyle();
        this.bindingFigure.setMargin(TEXT_MARGIN);
        this.bindingFigure.setBorderMargin(BORDER_MARGIN);
        this.setLabelMargins(BORDER_MARGIN, TEXT_MARGIN);
    }

    /**
     * Hides handles.
     */
    @Override
    public void hideHandles() {
        super.hideHandles();

        this.bindingFigure.setHandleMode((byte) 1);
        setLabelHandleMode((byte) 1);
    }

    @Override
    public void handleNotification(final Notifier aNotifier, final Object aFeature) {
        if (!((PresentationModel) getModel()).getPresentation().isValid()) {
            return;
        }
        update();
    }
}
