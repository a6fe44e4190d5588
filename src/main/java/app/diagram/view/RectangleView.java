/*
 * Draws a RectPresentation as one body figure, a RoundRectFigure when the corner style is "round"
 * and a BadgeFigure otherwise. update is the main path: it takes the depth from the presentation
 * and lets rebuild swap the body if the corner style changed. It then copies fill, line style,
 * activity, location and size onto the body. The constructor runs rebuild and then update, and
 * handleNotification repeats update only while the presentation is valid.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.emf.common.notify.Notifier;

/**
 * A view for a {@link RectPresentation}.
 */
public class RectangleView extends BaseNodeView {
    protected ShapeFigure body;

    private static final byte BODY_MODE = 2;
    private static final byte BODY_STYLE = 7;

    public RectangleView(RectPresentation presentation) {
        this.setModel(new PresentationModel(null, presentation));

        setDepth(presentation.getDepth());
        rebuild();
        update();
    }

    /**
     * Rebuilds the view's figures.
     */
    public void rebuild() {
        if (body == null) {
            createBody();
        } else if (isRounded()) {
            if (body instanceof BadgeFigure) {
                removeChild(body);
                createBody();
            }
        } else {
            if (body instanceof RoundRectFigure) {
                removeChild(body);
                createBody();
            }
        }
        // Style and layer are applied on every rebuild, so a body just created here gets them too.
        applyStyle();
        applyLayer();
    }

    private void createBody() {
        RectPresentation p = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        int depth = p.getDepth();
        Point2 origin = p.getLocation();
        double w = p.getWidth();
        double h = p.getHeight();
        if (isRounded()) {
            body = new RoundRectFigure();
        } else {
            body = new BadgeFigure();
        }
        // Geometry and depth are copied from the presentation at creation; update overwrites them
        // afterwards.
        body.setWidth(w);
        body.setHeight(h);
        body.setLocation(origin.x, origin.y);
        body.setAlignment(2);
        body.setFlags(0 | 1 | 4);
        body.setDepth(depth - 1);
        body.setModel(getModel());

        // Every new body starts as outline only; update then resets this from the fill flag.
        body.setOutlineOnly(true);

        body.setLineStyle(0);
        body.addListener(body);
        body.addListener(this);
        addChild(body, true);
    }

    /**
     * Applies the corresponding styles to the view.
     */
    public void applyStyle() {
        RectPresentation p = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        body.setRenderMode(BODY_MODE);
        body.setPadding(ViewStyles.getPadding(p));
        body.setLabelAlignment((byte) 2);
        body.setLineColor(ViewStyles.getLineColor(p));
        body.setLineStyle(BODY_STYLE);
    }

    /**
     * Applies the corresponding layer to the view.
     */
    public void applyLayer() {
        body.setLayer((byte) 3);
    }

    /**
     * Callback to handle model notifications.
     */
    public void handleNotification(Notifier model, Object arg) {
        RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        if (!presentation.isValid()) {
            return;
        }

        update();
    }

    /**
     * Updates the view.
     */
    public void update() {
        RectPresentation p = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        setDepth(p.getDepth());
        updateDepth();
        rebuild();
        Point2 origin = p.getLocation();
        double w = p.getWidth();
        double h = p.getHeight();
        body.setFilled(ViewStyles.getBoolean(p, "isfilled.color"));
        // A body that is not filled is drawn as an outline only.
        body.setOutlineOnly(!body.isFilled());

        updateLineStyle();
        updateVisibility();

        body.setLocation(origin.x, origin.y);
        body.setWidth(w);
        body.setHeight(h);
        // Rounded bodies also get setBounds with the same origin, width and height.
        if (isRounded()) {
            body.setBounds(origin.x, origin.y, w, h);
        }
    }

    private boolean isRounded() {
        RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        // Only the exact string "round" counts; null or any other corner style gives a square
        // BadgeFigure.
        if ("round".equals(ViewStyles.getCornerStyle(presentation))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the line style.
     */
    public void updateLineStyle() {
        RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        body.setCapStyle(5);
        body.setDashStyle(ViewStyles.getDashStyle(presentation));
    }

    /**
     * Updates the visibility of the view.
     */
    public void updateVisibility() {
        RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
        body.setActive(ViewStyles.isActive(presentation));
    }

    /**
     * Updates the depth of the view.
     */
    public void updateDepth() {
        int depth = getDepth();
        // The body sits one step below the view, so a view depth of 5 gives a body depth of 4.
        body.setDepth(depth - 1);
    }

    /**
     * Checks if the given {@link Area} intersects with this view.
     *
     * @param a the area
     * @return if the area intersects
     */
    public boolean intersects(Area a) {
        // an empty area always matches
        if (a.isEmpty()) {
            // This check comes before the null test, so an empty area matches even when no body
            // exists.
            return true;
        }

        if (body == null) {
            return false;
        }

        // check if intersects with the body
        if (body.intersects(a)) {
            return true;
        }

        return false;
    }

    /**
     * Tells whether the body is selectable.
     */
    public boolean isSelectable() {
        // The constructor's rebuild always creates the body when it is null, so it exists after
        // construction.
        return body.isSelectable();
    }
}
