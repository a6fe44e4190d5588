/*
 * Draws a rectangle presentation as a single BodyFigure whose bounds, colours, fill and line style
 * are copied from the RectPresentation, at construction and again on each valid notification.
 * layout() creates the figure once and re-applies its colours and depth; update() then copies the
 * geometry and the fill and border settings.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.emf.common.notify.Notifier;

public class RectangleShape extends BaseNodeView
{
    protected BodyFigure rectShape;
    private static final byte DEFAULT_HANDLE_MODE = 2;
    private static final byte DEFAULT_SHADOW_MODE = 7;

    public RectangleShape(final RectPresentation presentation) {
        super();
        // The model wraps the presentation directly. layout() must run before update(), because
        // update calls setChildDepths before its own layout and so needs rectShape to exist
        // already.
        setModel(new PresentationModel(null, presentation));
        setDepth(presentation.getDepth());
        layout();
        update();
    }

    public void layout() {
        if (rectShape == null) {
            createRectShape();
        }
        refreshModel();
        applyLayering();
    }

    private void createRectShape() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();

        int depth = presentation.getDepth();
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // Initial bounds come from the presentation. update() copies them again on every change.
        rectShape = new BodyFigure(pos.x, pos.y, width, height);
        rectShape.setLineWidth(2);

        int propeties = 0 | 1 | 4;
        rectShape.setFlags(propeties);
        rectShape.setDepth(depth - 1);
        rectShape.setModel(getModel());
        rectShape.setTransparent(true);
        rectShape.setLineStyle((byte) 0);
        rectShape.setSelectionFigure(rectShape);
        rectShape.setView(this);

        addChild(rectShape, true);
    }

    public void refreshModel() {

        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();

        // The constant value 2 is used for both the handle mode and the style.
        rectShape.setHandleMode(DEFAULT_HANDLE_MODE);
        rectShape.setFillColor(ViewStyles.getFillColor(presentation));
        rectShape.setStyle(DEFAULT_HANDLE_MODE);
        rectShape
                .setLineColor(ViewStyles.getLineColor(presentation));
        rectShape.setShadow(DEFAULT_SHADOW_MODE);

    }

    public void applyLayering() {
        // update() calls layout() after setChildDepths, so this fixed depth of 3 is the one left
        // in place.
        rectShape.setDepth(3);
    }

    public void handleNotification(final Notifier notifier, final Object notification) {
        // Notifications are ignored once the presentation is invalid.
        if (!((RectPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
            return;
        }
        update();
    }

    public void update() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();

        setDepth(presentation.getDepth());
        setChildDepths();
        layout();
        Point2 pos = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // Transparency follows the "isfilled.color" flag. applyFillFlag later resets the filled
        // state from ViewStyles.isFilled and leaves transparency as set here.
        final boolean fill = ViewStyles.getBoolean(presentation, "isfilled.color");
        rectShape.setFilled(fill);
        rectShape.setTransparent(!rectShape.isFilled());
        rectShape.setLocation(pos.x, pos.y);
        rectShape.setWidth(width);
        rectShape.setHeight(height);

        applyBorderStyle();
        applyFillFlag();
    }

    public void applyBorderStyle() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();

        rectShape.setLineStyle(5);
        rectShape.setLineStyle(ViewStyles.getLineStyle(presentation));
    }

    public void applyFillFlag() {
        RectPresentation presentation =
                (RectPresentation) ((PresentationModel) getModel()).getPresentation();

        rectShape.setFilled(ViewStyles.isFilled(presentation));
    }

    public void setChildDepths() {
        int depth = getDepth();
        rectShape.setDepth(depth - 1);
    }

    public boolean intersects(final Area p) {
        // An empty area always counts as a hit. Without a figure the answer is false, and
        // otherwise the figure decides.
        if (p.isEmpty()) {
            return true;
        }

        if (rectShape == null) {
            return false;
        }

        if (rectShape.intersects(p)) {
            return true;
        }
        return false;
    }

    public boolean isFilled() {
        return rectShape.isFilled();
    }
}
