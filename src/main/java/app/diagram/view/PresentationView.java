/*
 * Draws an extend relation as a line editor with two labels: an inner label shape bound to the
 * related presentation, and a transparent name label bound to the extend's name label.
 * Construction wraps the presentation in a PresentationModel, then runs initView and update.
 * update reruns initView, whose create steps each build their figure only once, then sets depths
 * and rebinds both labels to the current presentations. Model notifications trigger update only
 * while the presentation is valid.
 */
package app.diagram.view;

import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.ExtendPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * Presentation 関係の View クラス
 */
public class PresentationView extends RelationEditor {
    private static final byte LINE_WIDTH = 2;

    public PresentationView(ExtendPresentation presentation) {
        setModel(new PresentationModel(presentation.getModelElement(), presentation));
        initView();
        update();
    }

    @Override
    public void update() {
        ExtendPresentation extendPresentation =
                (ExtendPresentation) ((PresentationModel) getModel()).getPresentation();
        initView();
        // initialize runs after the figures exist and before their depths are set.
        initialize();
        updateDepth();
        // Rebinding on every update keeps the inner shape and name label pointing at whatever the
        // extend presentation currently returns.
        bindShape(this.innerShape, extendPresentation.getRelatedPresentation());
        bindLabel(labelFigure, extendPresentation.getNameLabel());
        updateStereotypeLabels();
    }

    @Override
    public void updateLayer() {
        super.updateLayer();
        // The parent's layers are set first, then the inner shape gets shadow mode 1.
        this.innerShape.setShadow((byte) 1);
    }

    /**
     * The body sits one below the view depth. The inner shape, name label and selection sit two below, or
     * three below in split view. Example: depth 10 gives body 9 and inner 8, or inner 7 when
     * split.
     */
    public void updateDepth() {
        setDepth(((ExtendPresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
        int depth = getDepth();
        setBodyDepth(depth - 1);
        int base;
        if (isSplitView()) {
            base = 3;
        } else {
            base = 2;
        }
        this.innerShape.setDepth(depth - base);
        labelFigure.setDepth(depth - base);

        setHandleDepth(depth - base);
    }

    public void initView() {
        // createViews runs first so that the line views and their offsets are in place before the
        // labels and handles are added.
        createViews();
        createInnerShape();
        createNameLabel();
        createHandles();
        applyStyle();
        updateLayer();
    }

    private void createInnerShape() {
        PresentationModel model = (PresentationModel) getModel();
        if (this.innerShape == null) {
            ExtendPresentation extend = (ExtendPresentation) model.getPresentation();
            int depth = extend.getDepth();

            int flags = 0;
            flags |= 4;
            flags |= 64;
            // Flags 4, 64 and bit 30 (1073741824) are set together, the same combination the name
            // label uses.
            flags |= 1073741824;

            // Created from the view's model, then given a separate model that pairs the extend's
            // element with its related presentation.
            this.innerShape = DiagramFactory.getInstance().createLabel(model);

            PresentationModel innerModel =
                    new PresentationModel(extend.getModelElement(), extend.getRelatedPresentation());

            this.innerShape.setModel(innerModel);
            // An initial value only; updateDepth later sets it to depth minus 2, or minus 3 in
            // split view.
            this.innerShape.setDepth(depth - 2);
            this.innerShape.setFlags(flags);
            this.innerShape.setMargin(0.0F);
            this.innerShape.setEditable(false);
            addChild(this.innerShape);
        }
    }

    /**
     * The label of the extend's name label, its keyword «extend», beside the related presentation.
     */
    private void createNameLabel() {
        if (labelFigure == null) {
            labelFigure = DiagramFactory.getInstance().createLabel();
            labelFigure.setFlags(0 | 4 | 0x40 | 0x40000000);
            // Opacity 0 makes the label figure itself transparent.
            labelFigure.setOpacity(0.0F);
            labelFigure.setEditable(false);
            addChild(labelFigure);
        }
    }

    @Override
    protected void createViews() {
        super.createViews();
        setLineOffset(0, 1);
        setLineOffset(1, 0);
        setLineJustification((byte) 1);
        setLineCorner(5);
    }

    @Override
    public void handleNotification(Notifier sender, Object event) {
        boolean valid = ((PresentationModel) getModel()).getPresentation().isValid();
        if (!valid) {
            return;
        }
        update();
    }

    @Override
    public void applyStyle() {
        super.applyStyle();
        // Fill style is set both before and after the fill color. A fill color from the style
        // replaces the inner shape's current fill only when it is not null.
        this.innerShape.setFillStyle(2);

        WidgetColor color = ViewStyles.getFillColor(((PresentationModel) getModel()).getPresentation());
        if (color != null) {
            this.innerShape.setFillColor(color);
        }
        this.innerShape.setFillStyle(2);
        setStyles(2, 2);
    }

    public void onDetach() {
    }
}
