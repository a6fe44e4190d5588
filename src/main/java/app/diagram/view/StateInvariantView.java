/*
 * Draws a state invariant as a rounded rectangle with a name text box. A hyperlink icon and mini
 * icons can be added in a row just above the node's top-right corner. The constructor stores the
 * presentation, wraps it in a PresentationModel, runs initViews and then update. update recreates
 * missing figures and rebuilds the hyperlink pair. It then sizes the rectangle, lays out the text,
 * reapplies depth, style and layers, and places the hyperlink. Finally it swaps out the mini
 * icons. Whether the icons appear depends on two boolean preference keys read from
 * PreferenceStore.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.StateInvariantPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jview.Icons;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;

/**
 * A view for {@link StateInvariantPresentation}.
 *
 */
public class StateInvariantView extends BaseNodeView {
    /**
     * Kept clear on each side of the text box; a node 120 wide gives a text width of 100.
     */
    public static final double MARGIN = 10.0;

    /**
     * ALIGN_MODE is used as the rectangle's line width and ANCHOR_MODE as the line style of both
     * the rectangle and the text box.
     */
    protected static final byte ALIGN_MODE = 2;
    protected static final byte ANCHOR_MODE = 2;
    protected static final byte FILL_MODE = 7;
    protected static final byte STYLE_MODE = 2;

    private RoundRectFigure innerShape;

    /**
     * The presentation of this view.
     */
    private StateInvariantPresentation presentation;

    /**
     * Rebuilt together by refreshHyperlinkIcon; hyperlinkHit is a transparent 16x16 badge placed
     * over the icon to receive hits.
     */
    private IconFigure hyperlinkIcon;
    private BadgeFigure hyperlinkHit;

    /**
     * Each icon gets flag 4096 in layoutIcons, which is how removeOldIcons finds the previous set.
     */
    private IconFigure[] iconNodes;

    public StateInvariantView(final StateInvariantPresentation pres) {
        presentation = pres;
        setModel(new PresentationModel(pres.getModelElement(), pres));

        // The view itself is not interactive; hits go to the rectangle, the text box and the
        // hyperlink badge.
        setDepth(presentation.getDepth());
        setInteractive(false);
        initViews();
        update();
    }

    @Override
    public void setSelected(final boolean selected) {
        if (innerShape != null) {
            innerShape.setSelected(selected);
        }
        update();
    }

    public void update() {
        setDepth(presentation.getDepth());
        // initViews runs first so the rectangle and text box exist before bounds and layout use
        // them.
        initViews();
        updateStateBounds();
        layoutLabel();
        applyDepth();
        refreshStyle();
        setLayerOrder();
        updateHyperlinkPosition();
        updateIcons();
    }

    public void handleNotification(final Notifier notifier, final Object feature) {
        // Skip the update when the presentation is no longer valid.
        if (!presentation.isValid()) {
            return;
        }
        update();
    }

    /**
     * initialize Views.
     */
    protected void initViews() {
        // The text box is created before refreshStyle and setLayerOrder, which use it without a
        // null check.
        createTextNode();
        createStateNode();
        updateHyperlinkIcon();
        refreshStyle();
        setLayerOrder();
        applyDepth();
    }

    private void updateHyperlinkIcon() {
        refreshHyperlinkIcon(presentation);
    }

    /**
     * The previous pair is taken off the child list before a new pair is built, so repeated
     * updates do not stack icons.
     */
    private void refreshHyperlinkIcon(final EObject model) {
        if (hyperlinkIcon != null) {
            removeChild(hyperlinkIcon);
        }

        if (hyperlinkHit != null) {
            removeChild(hyperlinkHit);
        }

        if (hasHyperlink(model)) {
            final IconHandle hIcon = new IconHandle((ImageIcon) Icons.getHyperlinkIcon());
            hyperlinkIcon = new IconFigure(hIcon);
            addChild(hyperlinkIcon);

            hyperlinkHit = new BadgeFigure();
            addChild(hyperlinkHit);
        }
    }
    
    private boolean hasHyperlink(final EObject model) {
        // Needs at least one hyperlink on the model and the visibility preference switched on.
        final List links = ExtensionUtil.getHyperlinks(model);
        final boolean visible = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
        if (!links.isEmpty() && visible) {
            return true;
        }
        return false;
    }

    private boolean iconsVisible() {
        final boolean visible = PreferenceStore.instance.getBoolean("mini_icon.diagram_icon_visibility");
        if (visible) {
            return true;
        }
        return false;
    }

    private void createTextNode() {
        // Starts single-line with alignment 1; layoutLabel switches both settings when the label
        // has several lines.
        if (labelBox == null) {
            labelBox = DiagramFactory.getInstance()
                    .createLabel();
            labelBox.setAlignment((byte) 1);
            labelBox.setFont(presentation.getFont());
            labelBox.setModel(getModel());
            labelBox.setOpacity(0f);
            labelBox.setEditable(false);
            labelBox.setMultiline(false);
            final int mask = 0x40 | 0x80;
            labelBox.setFlags(mask);
            labelBox.setLabelHitMask(mask);

            addChild(labelBox);
        }
    }

    private void createStateNode() {
        // Created once as a filled, shadowed, interactive shape that listens to itself.
        if (innerShape == null) {
            final int mask = 4 | 1;
            innerShape = new RoundRectFigure();
            innerShape.setFlags(mask);
            innerShape.setFilled(true);
            innerShape.setModel(getModel());
            innerShape.setLineWidth(ALIGN_MODE);
            innerShape.setVisible(true);
            innerShape.setInteractive(true);
            innerShape.setShadowVisible(true);

            innerShape.addListener(innerShape);
            addChild(innerShape);
        }
    }

    private void updateHyperlinkPosition() {
        final Object model = getModel();
        applyHyperlinkModel(model);
    }

    private void applyHyperlinkModel(final Object model) {
        // Both figures must exist. By default the icon's left edge sits on the node's right edge,
        // 16 above the top, so a node at (40,60) with width 100 puts it at (140,44).
        if (hyperlinkIcon == null || hyperlinkHit == null) { return; }
        if (hasCustomBounds()) {
            shiftHyperlinkPosition();
        } else {
            hyperlinkIcon.setLocation(presentation.getLocation().x + presentation.getWidth(),
                    presentation.getLocation().y - 16.0);
            hyperlinkHit.setLocation(presentation.getLocation().x + presentation.getWidth(),
                    presentation.getLocation().y - 16.0);
        }

        hyperlinkIcon.setWidth(16.0);
        hyperlinkIcon.setHeight(16.0);
        hyperlinkIcon.setFlags(512);

        hyperlinkHit.setWidth(16.0);
        hyperlinkHit.setHeight(16.0);
        hyperlinkHit.setOpacity(0f);
        hyperlinkHit.setFlags(512);
        hyperlinkHit.setShadowVisible(true);
        hyperlinkHit.setInteractive(true);
        hyperlinkHit.setModel(model);
    }

    private void shiftHyperlinkPosition() {
        hyperlinkIcon.setLocation(presentation.getLocation().x + presentation.getWidth() - 4.0,
                presentation.getLocation().y - 16.0);
        hyperlinkHit.setLocation(presentation.getLocation().x + presentation.getWidth() - 4.0,
                presentation.getLocation().y - 16.0);
    }

    private void setHyperlinkDepth(final int depth) {
        if (hyperlinkIcon == null || hyperlinkHit == null) { return; }
        hyperlinkIcon.setDepth(depth);
        hyperlinkHit.setDepth(depth);
    }

    /**
     * Only runs once icons have existed. Matching children are collected first and removed
     * afterwards, so the index loop does not skip entries.
     */
    private void removeOldIcons() {
        if (iconNodes == null) { return; }
        final List nodes = getChildNodes();
        final List oldIcons = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            final ChildFigure node = (ChildFigure) nodes.get(i);
            if (node instanceof IconFigure
                    && ((IconFigure) node).getFlags() == 4096) {
                oldIcons.add(node);
            }
        }
        for (int i = 0; i < oldIcons.size(); i++) {
            nodes.remove(oldIcons.get(i));
        }
    }

    private void createIcons(final LabelPresentation pres) {
        final List icons = pres.getMiniIconNames();
        // Nothing is created when the presentation has no icon names or the preference is off.
        // Icons are looked up in the current diagram view's provider, or in a new provider built
        // from MessageBundle when there is no diagram view.
        if (icons == null || !iconsVisible()) { return; }
        iconNodes = new IconFigure[icons.size()];

        final DiagramView context = AppContext.instance.getDiagramView();
        IconProvider provider;
        if (context != null) {
            provider = context.getIconProvider();
        } else {
            provider = new IconProvider(MessageBundle.getBundle());
        }

        for (int i = 0; i < icons.size(); i++) {
            final ImageIcon icon =
                    (ImageIcon) provider.getIcon((String) icons.get(i));
            iconNodes[i] = new IconFigure(new IconHandle(icon));
            addChild(iconNodes[i], true);
        }
    }

    private void updateIcons() {
        removeOldIcons();
        createIcons(presentation);
        layoutIcons(presentation);
    }

    private void layoutIcons(final LabelPresentation pres) {
        if (iconNodes == null) { return; }

        // Icons form a row 20 apart, starting after the hyperlink slot when a hyperlink is shown.
        // For a node at (40,60) with width 100 and a hyperlink, the icons go at x=160, 180 and so
        // on, each at y=44.
        if (shouldShiftIcons()) {
            shiftIcons();
        } else {
            if (iconNodes == null) { return; }
            double xOffset = 0.0;
            if (hasHyperlink(presentation)) {
                xOffset += 20.0;
            }
            for (int i = 0; i < iconNodes.length; i++) {
                iconNodes[i].setLocation(presentation.getLocation().x + presentation.getWidth()
                        + xOffset, presentation.getLocation().y - 16.0);
                xOffset += 20.0;
            }
        }
        if (iconNodes == null) { return; }
        // Fixes each icon at 16x16 and tags it with 4096 so the next removeOldIcons call finds it.
        for (int i = 0; i < iconNodes.length; i++) {
            iconNodes[i].setWidth(16.0);
            iconNodes[i].setHeight(16.0);
            iconNodes[i].setFlags(4096);
        }
    }

    /**
     * Always returns {@code false}.
     *
     * @return always {@code false}
     */
    private boolean shouldShiftIcons() {
        return false;
    }

    private void shiftIcons() {
        // Same row as the default layout, moved 4 to the left to match shiftHyperlinkPosition.
        final boolean hasLink = hasHyperlink(presentation);
        if (iconNodes == null) { return; }
        double xOffset = 0.0;
        if (hasLink) {
            xOffset += 20.0;
        }
        for (int i = 0; i < iconNodes.length; i++) {
            iconNodes[i]
                    .setLocation(presentation.getLocation().x + presentation.getWidth() - 4.0
                            + xOffset, presentation.getLocation().y - 16.0);
            xOffset += 20.0;
        }
    }

    private void setIconDepth(final int depth) {
        if (iconNodes == null) { return; }
        for (int j = 0; j < iconNodes.length; j++) {
            iconNodes[j].setDepth(depth);
        }
    }

    public void refreshStyle() {
        if (innerShape != null) {
            innerShape.setLineStyle((int) ANCHOR_MODE);
            innerShape.setFillStyle((byte) 2);
            innerShape.setShapeStyle(ViewStyles.getShapeStyle(presentation));
            innerShape.setAnchorType((byte) 7);
        }
        labelBox.setLineStyle((int) ANCHOR_MODE);
        labelBox.setFillStyle((byte) 2);
        final WidgetStyle boxStyle = ViewStyles.getStyle(presentation);
        if (boxStyle != null) {
            labelBox.setTextStyle(boxStyle);
        }
    }

    public void setLayerOrder() {
        if (innerShape != null) {
            innerShape.setLayer((byte) 3);
        }
        labelBox.setLayer((byte) 1);
    }

    public void applyDepth() {
        // The rectangle sits one level below the node and the text box four below, while the icons
        // share the node's depth; depth 10 gives 9, 6 and 10.
        final int baseDepth = getDepth();

        if (innerShape != null) {
            innerShape.setDepth(baseDepth - 1);
        }

        labelBox.setDepth(baseDepth - 4);

        setHyperlinkDepth(baseDepth);
        setIconDepth(baseDepth);
    }

    private void layoutLabel() {
        final Point2 ulc = presentation.getLocation();
        double labelX = ulc.x + presentation.getWidth() / 2;
        // Starts one node height above the top, so for any positive height the branch below sets
        // the real position. If label and node heights differ by at most 5, the text is centred on
        // that gap: heights 20 and 22 give y+1. Otherwise it goes a sixth of the label height
        // down: label height 20 with node height 60 gives y+3.33.
        double labelY = ulc.y - presentation.getHeight();
        if (labelY < ulc.y) {
            if (Math.abs(presentation.getLabelHeight() - presentation.getHeight()) <= 5.0) {
                labelY =
                            ulc.y
                                    + Math.abs(presentation.getLabelHeight() - presentation
                                            .getHeight()) / 2;
            } else if (presentation.getLabelHeight() == presentation.getHeight()) {
                labelY = ulc.y;
            } else {
                labelY = ulc.y + presentation.getLabelHeight() / 6;
            }
        }
        final double gap = MARGIN * 2;
        double labelWidth = presentation.getWidth() - gap;
        double labelHeight = presentation.getLabelHeight();
        labelX = labelX - labelWidth / 2;
        // Labels with more than one line use multiline mode and alignment 0; single lines go back
        // to alignment 1, as set at creation.
        if (presentation.getLineCount(presentation.getLabel()) > 1) {
            labelBox.setMultiline(true);
            labelBox.setAlignment((byte) 0);
            labelHeight = presentation.getLabelHeight();
        } else {
            labelBox.setMultiline(false);
            labelBox.setAlignment((byte) 1);
        }
        labelBox.setText(presentation.getLabel());
        labelBox.setEditText(presentation.getLabel());
        labelBox.setFont(presentation.getFont());
        labelBox.setBounds(labelX, labelY, labelWidth, labelHeight);
    }

    private void updateStateBounds() {
        // Creates the rectangle if needed, so it is never null below; the corner arcs are 20 by
        // 40.
        createStateNode();
        final Point2 ulc = presentation.getLocation();
        final double width = presentation.getWidth();
        final double height = presentation.getHeight();
        innerShape.setRoundRect(ulc.x, ulc.y, width, height, 20.0, 40.0);
    }

    /**
     * @return always {@code false}
     */
    private boolean hasCustomBounds() {
        return false;
    }
}
