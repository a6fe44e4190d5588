/*
 * Shows an image presentation as an icon figure framed by a badge figure with the same bounds.
 * update resets the depth and adjusts figure depths, then lets initViews create any missing figure
 * and rebuild the hyperlink markers. After that, update re-resolves the icon and copies location
 * and size onto both figures. Hit testing uses only the icon figure, and a real selection change
 * also refreshes the handles.
 */
package app.diagram.view;

import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.ImagePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;

/**
 * View controller for an image figure.
 */
public class ImageView extends NodeView {
    /**
     * Holds the resolved image. Its icon is replaced on every update.
     */
    private IconFigure imageNode;
    /**
     * Badge with the image's bounds, on layer 1 beneath the image on layer 2.
     */
    protected BadgeFigure frameNode;
    /**
     * Passed to the frame's setFontStyle in applyStyles.
     */
    private static final byte DEFAULT_SIZE_STYLE = 2;
    private static final byte DEFAULT_SHADOW = 7;
    private static final byte DEFAULT_LINE_WIDTH = 1;

    /**
     * Construct an ImageView for the given image presentation.
     */
    public ImageView(ImagePresentation presentation) {
        super(presentation, true, true);
        setDepth(presentation.getDepth());
    }

    @Override
    public void initViews() {
        ImagePresentation presentation = (ImagePresentation)((PresentationModel) getModel()).getPresentation();

        int depth = presentation.getDepth();
        Point2 position = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // Each figure is created only once. Later calls go straight on to layering and the
        // hyperlink markers.
        if (imageNode == null) {
            ImageResolver resolver = ImageResolver.resolve(
                    presentation
            );

            imageNode = new IconFigure(resolver.getIcon());
            imageNode.setLocation(position.x, position.y);
            imageNode.setWidth(width);
            imageNode.setHeight(height);
            // Initial depth is one below the presentation's. updateDepths later gives the image
            // the full depth and the frame one less.
            imageNode.setDepth(depth - 1);
            imageNode.setModel(getModel());
            imageNode.setInteractive(true);
            imageNode.setSelectable(true);
            imageNode.setFocused(true);
            imageNode.addListener(this);
            addChild(imageNode, true);
        }

        if (frameNode == null) {
            int flags = 0 | 4 | 1;

            frameNode = new BadgeFigure();
            frameNode.setLocation(position.x, position.y);
            frameNode.setWidth(width);
            frameNode.setHeight(height);
            frameNode.setFlags(flags);
            frameNode.setModel(getModel());
            // The frame cannot be moved on its own.
            frameNode.setMovable(false);
            frameNode.setAlignment(1);
            frameNode.setColor(ColorFactory.getInstance().createColor(0, 0, 0, 0));
            frameNode.setOpacity(1.0f);
            frameNode.setAppearance(1);
            frameNode.addListener(frameNode);
            frameNode.addListener(this);
            addChild(frameNode);
        }

        updateZOrder();
        updateHyperlinkIcons(presentation);
    }

    private void updateHyperlinkIcons(Presentation presentation) {
        // Previous markers are removed first, so repeated initViews calls do not stack duplicates.
        if (hyperlinkIcon != null) {
            removeChild(hyperlinkIcon);
        }
        if (hyperlinkBadge != null) {
            removeChild(hyperlinkBadge);
        }

        // New markers are attached only when the presentation has at least one hyperlink and the
        // diagram-icon preference is on.
        List hyperlinks = ExtensionUtil.getHyperlinks(presentation);
        boolean visible = PreferenceStore.instance.getBoolean(
                "hyperlink.diagram_icon_visibility");
        if (hyperlinks.size() > 0 && visible) {
            IconHandle handle = new IconHandle(
                    (ImageIcon) IconProvider.getHyperlinkIcon()
            );
            hyperlinkIcon = new IconFigure(handle);
            attachFigure(hyperlinkIcon);
            hyperlinkBadge = new BadgeFigure();
            attachFigure(hyperlinkBadge);
        }
    }

    public void updateZOrder() {
        frameNode.setLayer((byte) 1);
        imageNode.setLayer((byte) 2);
    }

    @Override
    public void handleNotification(Notifier subject, Object argument) {
        // If the presentation is no longer valid, we won't update
        if (!((ImagePresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
            return;
        }

        update();
    }

    @Override
    public void update() {
        ImagePresentation presentation = (ImagePresentation) ((PresentationModel) getModel()).getPresentation();
        setDepth(presentation.getDepth());

        // updateDepths runs before initViews, so it relies on the constructor path having
        // created both figures already.
        updateDepths();

        initViews();
        updateLayout();

        Point2 position = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        ImageResolver resolver = ImageResolver.resolve(presentation);
        // Icon, location and size are reapplied on every update because initViews sets them
        // only on first creation.
        imageNode.setImage(resolver.getIcon());
        imageNode.setLocation(position.x, position.y);
        imageNode.setWidth(width);
        imageNode.setHeight(height);

        // The frame mirrors the image's location and size exactly.
        frameNode.setLocation(position.x, position.y);
        frameNode.setWidth(width);
        frameNode.setHeight(height);

        applyStyles();
    }

    public void updateDepths() {
        int depth = getDepth();
        // Depth 10 gives the image 10 and the frame 9.
        imageNode.setDepth(depth);
        frameNode.setDepth(depth - 1);
        setImageDepth(depth);
    }

    @Override
    public void setSelected(boolean selected) {
        // Unselectable views and unchanged states return early, so handles are updated only on a
        // real change.
        if (!isSelectable()) {
            return;
        }

        if (isSelected() == selected) {
            return;
        }

        super.setSelected(selected);
        updateHandles(selected);
    }

    public boolean intersects(Area r) {
        // An empty area always matches
        if (r.isEmpty()) {
            return true;
        }

        // Only the image figure is hit-tested; the frame badge is ignored. A view whose image was
        // never built hits nothing except an empty area.
        if (imageNode == null) {
            return false;
        }

        if (imageNode.intersects(r)) {
            return true;
        }

        return false;
    }

    public void applyStyles() {
        // Only the frame is styled here. The image figure gets no shadow or size style.
        frameNode.setFontStyle(DEFAULT_SIZE_STYLE);
        frameNode.setShadow(DEFAULT_SHADOW);
    }
}
