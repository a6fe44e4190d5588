/*
 * Draws the dashed connector line of an association-class anchor as one LineFigure bound to the
 * anchor presentation. The constructor wraps the presentation in a PresentationModel, sets the
 * depth, builds the line once and then runs update(). Both update() and updateStyle() read the
 * presentation back through the line's model, so createWidgets must run before either.
 * Notifications refresh the view only while the presentation reports itself valid, and hit testing
 * is handed to the line figure.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.Pen;
import net.dalvavo.jmodel.AssociationClassAnchorPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.emf.common.notify.Notifier;

public class AssociationClassAnchorView extends BaseNodeView {
    /**
     * Built lazily in createWidgets; update, updateDepth and updateStyle use it without a null
     * check, so none of them may run before it exists.
     */
    protected LineFigure anchorWidget;

    private static final byte ANCHOR_LINE_STYLE = 2;

    private static final byte ANCHOR_FILL_STYLE = 2;

    public AssociationClassAnchorView(AssociationClassAnchorPresentation anchorPresentation) {
        setModel(new PresentationModel(anchorPresentation.getModelElement(), anchorPresentation));
        setDepth(anchorPresentation.getDepth());
        createWidgets();
        update();
    }

    public void update() {
        // Reads the presentation through the line's model rather than getModel(); after
        // createWidgets both hold the same PresentationModel.
        AssociationClassAnchorPresentation anchorPresentation = (AssociationClassAnchorPresentation) ((PresentationModel) anchorWidget.getModel())
                .getPresentation();
        setDepth(anchorPresentation.getDepth());
        updateDepth();

        Point2[] anchorPoints = anchorPresentation.getPoints().toArray(new Point2[0]);
        if (anchorPoints == null || anchorPoints.length == 0) {
            anchorPoints = anchorPresentation.getPoints().toArray(new Point2[0]);
        }
        if (anchorPoints != null) {
            anchorWidget.setPoints(anchorPoints);
        }

        updateStyle();
    }

    public void updateDepth() {
        int depth = getDepth();
        // The line is drawn one level below the view's own depth, so a presentation depth of 10
        // gives the line depth 9.
        anchorWidget.setDepth(depth - 1);
    }

    public void handleNotification(Notifier notifier, Object msg) {
        AssociationClassAnchorPresentation anchorPresentation = (AssociationClassAnchorPresentation) ((PresentationModel) this.getModel())
                .getPresentation();
        if (!anchorPresentation.isValid()) {
            return;
        }
        update();
    }

    public void createWidgets() {
        PresentationModel anchorModel = (PresentationModel) getModel();

        // The guard keeps repeated calls from attaching a second line, while style and layout are
        // still reapplied on every call.
        if (this.anchorWidget == null) {
            this.anchorWidget = new LineFigure();
            this.anchorWidget.setEndDecoration(0, 0);
            this.anchorWidget.setEndDecoration(1, 0);
            // This first line style is replaced by ANCHOR_LINE_STYLE when updateStyle runs a few
            // lines below.
            this.anchorWidget.setLineStyle((byte) 1);
            this.anchorWidget.setDashPattern(5);

            this.anchorWidget.setModel(anchorModel);
            this.anchorWidget.setFlags(0 | 1 | 8);
            anchorWidget.setFocusable(false);
            attachFigure(this.anchorWidget, true);
        }

        updateStyle();
        updateLayout();
    }

    public void updateStyle() {
        AssociationClassAnchorPresentation anchorPresentation = (AssociationClassAnchorPresentation) ((PresentationModel) anchorWidget
                .getModel()).getPresentation();

        anchorWidget.setHeadStyle(ANCHOR_FILL_STYLE);

        Pen pen = ViewStyles.getLinePen(anchorPresentation);
        // Without a pen from the view styles the line keeps whatever pen it already had.
        if (pen != null) {
            anchorWidget.setPen(pen);
        }
        anchorWidget.setLineStyle(ANCHOR_LINE_STYLE);
    }

    /**
     * Has no body here; createWidgets calls it after styling.
     */
    public void updateLayout() {
    }

    public boolean isHitAt(Area region) {
        // Before createWidgets has built the line, nothing can be hit.
        if (this.anchorWidget == null) {
            return false;
        }
        // Once the widget exists, the line itself must be hit; an empty region is a point on it.
        if (!this.anchorWidget.intersects(region)) {
            return false;
        }
        return true;
    }

}
