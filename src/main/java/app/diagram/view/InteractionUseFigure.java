/*
 * Draws an interaction use as a filled frame, a "ref" tag outline in its top-left corner, a hidden
 * "ref" label and a name label. Hyperlink and mini icons sit above the top-right corner, along
 * with a button that creates messages. Each update re-runs the create methods, which build figures
 * only once, then restacks depths, restyles, recomputes geometry from the presentation, places the
 * tool button and rebuilds the icons. Notifications run update only while the presentation is
 * valid, and setHighlighted runs it too. One static array of shared data serves every instance.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.InteractionUsePresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.InteractionUse;

public class InteractionUseFigure extends BaseNodeView {
    private static final byte CORNER_RADIUS = 7;
    private static final byte BORDER_WIDTH = 2;
    private static final byte PADDING = 2;
    /**
     * Horizontal margin of the tag around its text, also used as the unit for icon offsets near
     * the top-right corner.
     */
    private static final double TAG_OFFSET_X = 10.0;
    private static final double TAG_OFFSET_Y = 10.0;
    private ArrowFigure refTagShape;
    private BadgeFigure frame;
    private BindingLabelFigure refLabel;
    /**
     * Same presentation the model wraps; some methods use this field and others call
     * getPresentation.
     */
    private InteractionUsePresentation presentation;
    private IconFigure hyperlinkIcon;
    private BadgeFigure hyperlinkHitArea;
    /**
     * One figure per mini icon name; removed and rebuilt on each update.
     */
    private IconFigure[] labelIcons;
    /**
     * Set back to null when no position is found for it, so the next update creates it again.
     */
    private ToolButton messageButton;
    private static Object[] sharedData;

    public InteractionUseFigure(InteractionUsePresentation presentation) {
        setModel(new PresentationModel(presentation.getModelElement(), presentation));

        // Depth is set before initFigures so the first figures can be stacked against it.
        setDepth(presentation.getDepth());
        this.presentation = presentation;

        initFigures();
        update();
    }

    /**
     * The frame must exist before createNameLabel, which registers the label as a frame listener.
     * The create methods are guarded by null checks, but refreshHyperlinkIcon is not, so the
     * hyperlink figures are rebuilt on every call.
     */
    private void initFigures() {
        createFrame();
        createRefTag();
        createNameLabel();
        refreshHyperlinkIcon();
    }

    private void createNameLabel() {
        // nameLabel is not declared in this class; bindLabel and updateNameLabel also write to it.
        if (nameLabel == null) {
            nameLabel = DiagramFactory.getInstance().createLabel();
            nameLabel.setAlignment((byte) 1);
            nameLabel.setModel(getModel());
            nameLabel.setOpacity(0.0f);
            nameLabel.setFlags(0 | 0x40 | 0x80);

            frame.addListener(nameLabel);
            addChild(nameLabel);
        }
    }

    private void createRefTag() {
        if (refTagShape == null) {
            refTagShape = new ArrowFigure();
            refTagShape.setModel(getModel());
            refTagShape.setClosed(false);
            refTagShape.setCorner((byte) 0);
            refTagShape.addListener(refTagShape);
            refTagShape.addListener(this);
            addChild(refTagShape, true);
        }

        if (refLabel == null) {
            refLabel = DiagramFactory.getInstance().createLabel();
            refLabel.setAlignment((byte) 1);
            refLabel.setOpacity(0.0f);
            // The "ref" label is never made visible here, but updateRefTag still sets its text,
            // font and bounds on each update.
            refLabel.setFlags(0 | 0x40 | 0x40000000);

            refLabel.setVisible(false);
            addChild(refLabel);
        }
    }


    private void createFrame() {
        if (frame == null) {
            frame = new BadgeFigure();
            frame.setFlags(0 | 1 | 4);

            frame.setLayer(2);
            frame.setModel(getModel());
            frame.setCornerStyle((byte) 0);
            frame.setFilled(true);
            frame.addListener(frame);
            frame.addListener(this);
            addChild(frame, true);
        }
    }

    private void refreshHyperlinkIcon() {
        updateHyperlinkIcon(presentation);
    }

    /**
     * Any earlier icon and hit area are removed from the children first, so switching the
     * preference off or deleting the links stops drawing them.
     */
    private void updateHyperlinkIcon(EObject model) {
        if (hyperlinkIcon != null) {
            removeChild(hyperlinkIcon);
        }
        if (hyperlinkHitArea != null) {
            removeChild(hyperlinkHitArea);
        }
        if (hasHyperlink(model)) {
            IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getHyperlinkIcon());

            hyperlinkIcon = new IconFigure(iconHandle);
            addChild(hyperlinkIcon);

            hyperlinkHitArea = new BadgeFigure();
            addChild(hyperlinkHitArea);
        }
    }

    /**
     * An icon is wanted only when the model has at least one hyperlink and the diagram icon
     * preference is on.
     */
    private boolean hasHyperlink(EObject model) {
        List links = ExtensionUtil.getHyperlinks(model);
        boolean setIconVisible = PreferenceStore.instance
                .getBoolean("hyperlink.diagram_icon_visibility");
        if (!links.isEmpty() && setIconVisible) {
            return true;
        }
        return false;
    }

    private boolean isMiniIconVisible() {
        if (PreferenceStore.instance
                .getBoolean("mini_icon.diagram_icon_visibility")) {
            return true;
        }
        return false;
    }

    private void layoutHyperlinkIcons() {
        positionHyperlinkIcons(getModel());
    }

    /**
     * Both figures must exist. Because isCompactMode returns false, the 16 px icon goes just right
     * of the top-right corner. Example: location (100, 50) and width 200 give (300, 34). The hit
     * area copies those bounds and stays transparent but pickable, carrying the model so a click
     * on the icon reaches it.
     */
    private void positionHyperlinkIcons(Object model) {
        if (hyperlinkIcon != null && hyperlinkHitArea != null) {
            if (isCompactMode()) {
                shiftHyperlinkIcons();
            } else {
                hyperlinkIcon.setLocation(presentation.getLocation().x
                        + presentation.getWidth(), presentation.getLocation().y - 16);
                hyperlinkHitArea.setLocation(presentation.getLocation().x
                        + presentation.getWidth(), presentation.getLocation().y - 16);
            }

            hyperlinkIcon.setWidth(16);
            hyperlinkIcon.setHeight(16);
            hyperlinkIcon.setFlags(512);
            hyperlinkHitArea.setWidth(16);
            hyperlinkHitArea.setHeight(16);
            hyperlinkHitArea.setOpacity(0.0F);
            hyperlinkHitArea.setFlags(512);
            hyperlinkHitArea.setPickable(true);
            hyperlinkHitArea.setVisible(true);
            hyperlinkHitArea.setModel(model);
        }
    }

    /**
     * Offsets are TAG_OFFSET_X times 0.4 and 1.6, i.e. 4 and 16. Example: location (100, 50) and
     * width 200 give (296, 34).
     */
    private void shiftHyperlinkIcons() {
        hyperlinkIcon.setLocation(presentation.getLocation().x
                + presentation.getWidth() - TAG_OFFSET_X * 0.4, presentation
                .getLocation().y
                - TAG_OFFSET_X * 1.6);
        hyperlinkHitArea.setLocation(presentation.getLocation().x
                + presentation.getWidth() - TAG_OFFSET_X * 0.4, presentation
                .getLocation().y
                - TAG_OFFSET_X * 1.6);
    }

    private void setHyperlinkDepth(int depth) {
        if (hyperlinkIcon != null && hyperlinkHitArea != null) {
            hyperlinkIcon.setDepth(depth);
            hyperlinkHitArea.setDepth(depth);
        }
    }

    /**
     * Mini icons are found among the children by the 4096 flag that placeLabelIcons gives them.
     * They are gathered first and removed in a second loop, so the first loop's indexing is not
     * shifted by removals.
     */
    private void removeLabelIcons() {
        if (labelIcons != null) {
            List children = getChildren();
            List removes = new ArrayList();
            ChildFigure child;
            for (int ii = 0; ii < children.size(); ii++) {
                child = (ChildFigure) children.get(ii);
                if (child instanceof IconFigure
                        && ((IconFigure) child).getFlags() == 4096) {
                    removes.add(child);
                }
            }
            for (int ii = 0; ii < removes.size(); ii++) {
                children.remove(removes.get(ii));
            }
        }
    }

    /**
     * Nothing is created when the model has no icon names or the mini-icon preference is off.
     * Icons come from the diagram view's provider when there is one, otherwise from a new provider
     * built on the message bundle.
     */
    private void createLabelIcons(LabelPresentation model) {
        List icons = model.getMiniIconNames();
        if (icons != null) {
            if (isMiniIconVisible()) {
                labelIcons = new IconFigure[icons.size()];

                net.dalvavo.jomt.jview.DiagramView diagramView = AppContext.instance
                        .getDiagramView();
                IconProvider provider = null;
                if (diagramView != null) {
                    provider = diagramView.getIconProvider();
                } else {
                    provider = new IconProvider(
                            MessageBundle.getBundle());
                }

                for (int ii = 0; ii < icons.size(); ii++) {
                    ImageIcon icon = (ImageIcon) provider.getIcon((String) icons.get(ii));
                    labelIcons[ii] = new IconFigure(new IconHandle(icon));
                    addChild(labelIcons[ii], true);
                }
            }
        }
    }

    private void refreshLabelIcons() {
        removeLabelIcons();
        createLabelIcons(presentation);
        placeLabelIcons(presentation);
    }

    /**
     * isLabelOverlay returns false, so icons form a row starting at the right edge, each 20 px
     * right of the last. The row starts 20 px later when a hyperlink icon takes the first slot.
     * Example: right edge 300 with a hyperlink and two icons gives x 320 and 340, both at y - 16.
     */
    private void placeLabelIcons(LabelPresentation model) {
        if (labelIcons != null) {
            if (isLabelOverlay()) {
                placeLabelIconsAtEdge();
            } else {
                if (labelIcons != null) {
                    double delta = 0;
                    if (hasHyperlink(presentation)) {
                        delta += 20;
                    }
                    for (int ii = 0; ii < labelIcons.length; ii++) {
                        labelIcons[ii].setLocation(presentation.getLocation().x
                                + presentation.getWidth() + delta,
                                presentation.getLocation().y - 16);

                        delta += 20;
                    }
                }
            }

            if (labelIcons != null) {
                for (int ii = 0; ii < labelIcons.length; ii++) {
                    labelIcons[ii].setWidth(16);
                    labelIcons[ii].setHeight(16);
                    // This flag is how removeLabelIcons recognises these figures on the next
                    // refresh.
                    labelIcons[ii]
                            .setFlags(4096);
                }
            }
        }
    }

    private boolean isLabelOverlay() {
        return false;
    }

    /**
     * Same row as placeLabelIcons but starting 4 px left of the right edge and 16 px above, with
     * 20 px steps (TAG_OFFSET_X * 2).
     */
    private void placeLabelIconsAtEdge() {
        boolean hasLink = hasHyperlink(presentation);
        if (labelIcons != null) {
            double delta = 0;
            if (hasLink) {
                delta += TAG_OFFSET_X * 2;
            }
            for (int ii = 0; ii < labelIcons.length; ii++) {
                labelIcons[ii].setLocation(presentation.getLocation().x
                        + presentation.getWidth() - TAG_OFFSET_X * 0.4 + delta,
                        presentation.getLocation().y - TAG_OFFSET_X * 1.6);

                delta += TAG_OFFSET_X * 2;
            }
        }
    }

    private void setLabelIconDepth(int depth) {
        if (labelIcons != null) {
            for (int ii = 0; ii < labelIcons.length; ii++) {
                labelIcons[ii].setDepth(depth);
            }
        }
    }

    @Override
    public void setHighlighted(boolean lHighlighted) {
        if (frame != null) {
            frame.setHighlighted(lHighlighted);
        }
        // A highlight change redraws the whole view, not just the frame.
        update();
    }

    public void update() {
        // initFigures must run first so every later step finds its figures. refreshLabelIcons
        // comes last because it removes and re-adds children and reads the hyperlink state.
        initFigures();
        updateDepth();
        applyBorderStyle();
        applyStyle();
        updateFrame();
        updateRefTag();
        updateNameLabel();
        updateFillColor();
        updateLineStyle();
        addToolButtons();
        layoutHyperlinkIcons();
        refreshLabelIcons();
    }

    private void updateFrame() {
        InteractionUsePresentation pModel = getPresentation();
        frame.setLocation(pModel.getLocation());
        frame.setWidth(pModel.getWidth());
        frame.setHeight(pModel.getHeight());
    }

    /**
     * The tag line runs down the tag's right side, cuts the bottom-right corner and runs back
     * along its bottom; the frame's own edges close it. Example: location (100, 50), tag width 30
     * and tag height 12 give a tag 50 by 22. The points are (150, 50), (150, 62), (140, 72) and
     * (100, 72), and the "ref" text sits at (110, 55).
     */
    private void updateRefTag() {
        InteractionUsePresentation pModel = getPresentation();

        //prefix label
        refLabel.setFont(pModel.getFont());
        refLabel.setText("ref");
        Point2 pLocation = pModel
                .getLocation();

        double tagTextX = pLocation.x + 10;
        double tagTextY = pLocation.y + 5;
        double tagTextW = pModel.getTagWidth();
        double tagTextH = pModel.getLabelHeight();

        refLabel.setBounds(new Area(tagTextX, tagTextY,
                tagTextW, tagTextH));

        double tagShapeW = 2 * TAG_OFFSET_X
                + pModel.getTagWidth();
        double tagShapeH = TAG_OFFSET_Y / 2 + pModel.getTagHeight()
                + TAG_OFFSET_Y / 2;

        Point2[] tagShapeCoordinates = new Point2[4];

        tagShapeCoordinates[0] = new Point2(
                pLocation.x + tagShapeW,
                pLocation.y);

        tagShapeCoordinates[1] = new Point2(
                pLocation.x + tagShapeW,
                pLocation.y + tagShapeH
                        - TAG_OFFSET_Y);

        tagShapeCoordinates[2] = new Point2(
                pLocation.x + tagShapeW
                        - TAG_OFFSET_Y,
                pLocation.y + tagShapeH);

        tagShapeCoordinates[3] = new Point2(pLocation.x,
                pLocation.y + tagShapeH);

        refTagShape.setPoints(tagShapeCoordinates);
    }

    /**
     * The name is centred when it fits with a 10 px margin on each side, otherwise it starts 10 px
     * in. Its top is placed below the tag. Example: frame width 200 and name width 60 gives 80 ≤
     * 200, so x is location + 70. Name width 190 gives 210 > 200, so x is location + 10.
     */
    private void updateNameLabel() {
        InteractionUsePresentation pModel = getPresentation();
        nameLabel.setFont(pModel.getFont());
        nameLabel.setText(InteractionUseLabels
                .getText((InteractionUse) pModel.getModelElement()));
        nameLabel.setToolTipText(InteractionUseLabels
                .getText((InteractionUse) pModel.getModelElement()));

        Point2 pLocation = pModel
                .getLocation();
        double nameTextX;
        if (pModel.getNameWidth() + 2 * TAG_OFFSET_X <= frame.getWidth()) {
            nameTextX = pLocation.x + (frame.getWidth() - pModel.getNameWidth()) / 2;
        } else {
            nameTextX = pLocation.x + TAG_OFFSET_X;
        }
        double nameTextY = pLocation.y + TAG_OFFSET_Y + pModel.getTagHeight() + 5;
        double nameTextW = pModel.getNameWidth();
        double nameTextH = pModel.getNameHeight();

        nameLabel.setBounds(new Area(nameTextX, nameTextY,
                nameTextW, nameTextH));
    }

    /**
     * Gives the frame and tag priority 5 and the corner style ViewStyles returns for the
     * presentation.
     */
    private void updateFillColor() {
        InteractionUsePresentation pModel = getPresentation();

        frame.setPriority(5);
        frame.setCornerStyle(ViewStyles
                .getCornerStyle(pModel));

        refTagShape.setPriority(5);
        refTagShape.setCornerStyle(ViewStyles
                .getCornerStyle(pModel));
    }

    private void updateLineStyle() {
        InteractionUsePresentation pModel = getPresentation();

        // This replaces the layer 2 set in createFrame with the layer from ViewStyles on every
        // update.
        frame.setLayer(ViewStyles
                .getLayer(pModel));
        refTagShape.setLayer(ViewStyles
                .getLayer(pModel));
    }

    /**
     * Re-reads the depth from the presentation and stacks parts above the frame. Example: depth 10
     * gives frame 10, tag 9, labels 8, and icons 10.
     */
    protected void updateDepth() {
        setDepth(getPresentation().getDepth());
        frame.setDepth(getDepth());
        refTagShape.setDepth(getDepth() - 1);
        refLabel.setDepth(getDepth() - 2);
        nameLabel.setDepth(getDepth() - 2);
        setHyperlinkDepth(getDepth());
        setLabelIconDepth(getDepth());
    }

    public void handleNotification(Notifier notifier, Object args) {
        if (!(getPresentation()
                .isValid())) {
            return;
        }

        update();
    }

    public void applyStyle() {
        InteractionUsePresentation pModel = getPresentation();

        frame.setBorderStyle((byte) 2);
        frame.setColor(ViewStyles
                .getFillColor(pModel));
        frame.setStyle(ViewStyles.getStyle(pModel));
        frame.setFillStyle((byte) 7);

        refTagShape.setBorderStyle((byte) 2);
        refTagShape.setStyle(ViewStyles.getStyle(pModel));
        refTagShape.setFillStyle((byte) 7);

        nameLabel.setStyle((byte) 2);
        nameLabel.setBorderStyle((byte) 2);

        WidgetColor color = ViewStyles.getTextColor(pModel);
        // A null text colour from ViewStyles leaves the label's current colour in place.
        if (color != null) {
            nameLabel.setTextColor(color);
        }
    }

    public void applyBorderStyle() {
        frame.setLineWidth((byte) 3);
        refTagShape.setLineWidth((byte) 3);

        nameLabel.setFontStyle((byte) 1);
    }

    protected InteractionUsePresentation getPresentation() {
        return (InteractionUsePresentation) ((PresentationModel) getModel())
                .getPresentation();
    }

    protected void addToolButtons() {
        addMessageButtons();
        updateMessageButton();
        // The message button sits four levels above the view's depth, above both labels.
        setToolDepth(
            getDepth() - 4
        );
    }

    private void addMessageButtons() {
        createMessageButton();
    }

    private void createMessageButton() {
        if (messageButton == null) {
            IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getMessageIcon());

            messageButton = new ToolButton(
                    iconHandle,
                    "SetMode%CreateMessageMode",
                    1,
                    "diagramview.button.drop_down_message"
            );

            messageButton.setEnabled(true);
            messageButton.setGroup(0);
        }
        registerTool(messageButton);
    }

    private void updateMessageButton() {
        if (messageButton != null) {
            Point2 labelPosition = LabelPlacement
                    .interactionUseLabelPosition((InteractionUsePresentation) ((PresentationModel) getModel()).getPresentation(),
                            messageButton);
            // When LabelPlacement finds no spot, the button is unregistered and dropped;
            // createMessageButton builds a new one on the next update.
            if (labelPosition == null) {
                removeTool(messageButton);
                messageButton = null;
            } else {
                attachFigure(messageButton);
                messageButton.setLocation(labelPosition);
            }
        }
    }

    public static void setSharedData(Object[] args) {
        InteractionUseFigure.sharedData = args;
    }

    protected Object[] getSharedData() {
        return sharedData;
    }

    @Override
    protected void bindLabel(BindingLabelFigure label, LabelPresentation model) {
        super.bindLabel(label, model);
        // The text comes from the interaction use behind the given label's model, but it is
        // written to nameLabel, which is not necessarily that label.
        InteractionUse interactionUse = (InteractionUse) ((PresentationModel) label
                .getModel()).getModelElement();

        nameLabel.setText(InteractionUseLabels.getText(interactionUse));
        nameLabel.setToolTipText(InteractionUseLabels.getText(interactionUse));
    }

    private boolean isCompactMode() {
        // Always false, so positionHyperlinkIcons never takes the shiftHyperlinkIcons branch.
        return false;
    }
}
