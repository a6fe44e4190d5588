/*
 * Displays a flow final node built from a label presentation: a base node, handles, an inner label
 * shape, and a label view that shows a fixed text key. Each update rebuilds the view in a fixed
 * order between setUpdating(true) and setUpdating(false). Model notifications trigger the rebuild
 * only while the presentation is valid.
 */
package app.diagram.view;

import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FlowFinal の View クラス
 */
public class FlowFinalView extends NodeView {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowFinalView.class);

    private PresentationLabelView finalNodeHandler;

    private static final String FLOW_FINAL_KEY = "flow_final_node";

    public FlowFinalView(LabelPresentation presentation) {
        super(presentation);
    }

    @Override
    public void setSelectable(boolean value) {
        // Changes only the base node, then rebuilds the whole view.
        this.baseNode.setSelectable(value);
        update();
    }

    @Override
    public void update() {
        setUpdating(true);
        setDepth(this.presentation.getDepth());
        // initView comes first so that the base node, inner shape and label view exist before the
        // style, depth and label calls below use them.
        initView();
        removeChildView();
        LOGGER.debug("タグ値は未対応");
        initLayers();
        applyStyle();
        updateLayer();
        updateDepth();
        this.finalNodeHandler.build();
        // The label always gets this fixed key rather than text from the presentation.
        this.finalNodeHandler.setText(FLOW_FINAL_KEY);
        updateTools();
        updateIconModel();
        refreshIconNodes();
        setUpdating(false);
    }

    @Override
    public void handleNotification(Notifier sender, Object event) {
        boolean valid = this.presentation.isValid();
        if (!valid) {
            return;
        }
        update();
    }

    protected void initView() {
        // The base node must exist first, because the inner shape registers as its listener and
        // the label view is built on both.
        ensureBaseNode();
        createHandles();
        createInnerShape();

        // ラベルビューは、作成済みでない場合は新しく作成し、すでに作成されている場合はスキップ
        if (this.finalNodeHandler == null) {
            this.finalNodeHandler =
                    new PresentationLabelView(this.presentation, this.baseNode, this.innerShape);
            addChild(this.finalNodeHandler);
        }

        refreshIcons();
        applyStyle();
        updateLayer();
        updateDepth();
    }

    private void createInnerShape() {
        if (this.innerShape == null) {
            this.innerShape = DiagramFactory.getInstance().createLabel();
            this.innerShape.setShapeType((byte) 1);
            this.innerShape.setModel(getModel());
            this.innerShape.setMargin(0.0F);

            int lineStyle = 0;
            // Flags 64 and 128 combine to 192.
            lineStyle |= 64;
            lineStyle |= 128;
            this.innerShape.setFlags(lineStyle);

            this.baseNode.addListener(this.innerShape);
            addChild(this.innerShape);
        }
    }

    public void updateDepth() {
        int depth = getDepth();
        // The inner shape and the handles sit four below the view depth, while the base node,
        // icons and images stay at the view depth; depth 10 gives 6.
        this.innerShape.setDepth(depth - 4);

        setHandleDepth(depth - 4);

        this.baseNode.setDepth(depth);

        setIconDepth(depth);
        setImageDepth(depth);
    }

    @Override
    public void applyStyle() {
        this.innerShape.setFillStyle((byte) 2);
        this.innerShape.setFillStyle((byte) 2);

        WidgetColor color = ViewStyles.getFillColor(this.presentation);
        // Without a style color, the inner shape keeps its current fill.
        if (color != null) {
            this.innerShape.setFillColor(color);
        }

        setStyles((byte) 2, (byte) 2);
    }
}
