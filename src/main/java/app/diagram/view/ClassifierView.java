package app.diagram.view;

import java.awt.geom.Arc2D;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.Insets;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;

import org.eclipse.uml2.uml.Usage;

/**
 * View for rendering the Classifier Shape.
 */
public class ClassifierView extends ClassifierBaseView {

    private boolean hasHiddenTitle = false;
    private ClassifierShape shape;
    private RectPresentation presentation;

    private static final double DEFAULT_WIDTH = 24.0;
    private static final double DEFAULT_HEIGHT = 24.0;
    private static final double ANGLE_BASE = 105.0;
    private static final double ANGLE_EXTENT = 150.0;

    private static final int ARC_TYPE = Arc2D.OPEN;

    /**
     * Creates a ClassifierView with the presentation model.
     *
     * @param newPresentation the presentation
     */
    public ClassifierView(RectPresentation newPresentation) {
        presentation = newPresentation;
        Point2 pos = presentation.getLocation();
        // The shape starts at the presentation's location, with fixed default size, angle base,
        // angle extent and arc type.
        shape = new ClassifierShape(pos.x, pos.y, DEFAULT_WIDTH, DEFAULT_HEIGHT, ANGLE_BASE, ANGLE_EXTENT, ARC_TYPE);
        addChild(shape, true);
        addListener(shape);
        setLabelAlignment((byte) 1);
        setLineStyle((byte) 7);
        setLayer((byte) 2);
    }

    @Override
    public void setTitleHidden(boolean b) {
        hasHiddenTitle = b;
    }

    @Override
    public void setAlignment(int align) {
        shape.setAlignment(align);
    }

    @Override
    public void update() {
        updateShape();
    }

    /**
     * Updates the shape of this view based on the position of its {@code Classifier}.
     */
    private void updateShape() {
        Point2 pos = presentation.getLocation();
        shape.setLocation(pos.x, pos.y);
        shape.setWidth(getWidth());
        shape.setHeight(getHeight());
        updateAngle();
    }

    /**
     * Updates the angle of the figure.
     */
    public void updateAngle() {

        ClassifierPresentation paintable = (ClassifierPresentation) ((PresentationModel) getModel()).getPresentation();

        // A path relation takes priority over the partner. With neither one, the current rotation
        // is kept.
        BinaryRelationPresentation relation = findUsageRelation();
        ClassifierPresentation other = findPartner();
        if (relation == null && other == null) {
            return;
        }

        double rads = 0;
        if (relation != null) {
            boolean start = relation.getSource() == paintable;
            Point2[] pts = relation.getPoints().toArray(new Point2[0]);
            // The segment at this classifier's end, turned away from the line: the first when it
            // is the source, the last when it is the target. The path needs at least two points.
            Point2 s = pts[1];
            Point2 e = pts[0];
            if (!start) {
                s = pts[pts.length - 2];
                e = pts[pts.length - 1];
            }
            rads = s.angleTo(e);
        } else {
            // The partner's centre.
            Point2 pt1 = new Point2(other.getCenterX(), other.getLocation().y + other.getHeight() / 2.0);
            Point2 pt0 = new Point2(this.presentation.getCenterX(), this.presentation.getCenterY());
            rads = pt0.angleTo(pt1);

        }
        // Example: with a relation angle of 0 rad the rotation is 105 degrees; with π/2 rad it is
        // 15 degrees.
        double angle = ANGLE_BASE - Math.toDegrees(rads);
        // The rotation is set only when it changes, which avoids needless updates.
        if (shape.getRotation() != angle) {
            shape.setRotation(angle);
        }
    }

    private ClassifierPresentation findPartner() {
        ClassifierPresentation page = (ClassifierPresentation) ((PresentationModel) getModel()).getPresentation();
        return page.getPartner();
    }

    /**
     * Finds the usage associated with this partial usage.
     *
     * @return the usage or <b>null</b>
     */
    private BinaryRelationPresentation findUsageRelation() {
        ClassifierPresentation paintable = (ClassifierPresentation) ((PresentationModel) getModel()).getPresentation();

        BinaryRelationPresentation usage = null;
        List<Presentation> edgeViews = paintable.getRelations();

        if (edgeViews.isEmpty()) {
            return usage;
        }

        // Return the first Usage relation, otherwise the last binary relation
        for (Presentation edgeView : edgeViews) {

            if (edgeView instanceof BinaryRelationPresentation) {

                usage = (BinaryRelationPresentation) edgeView;
                if (!(usage.getModelElement() instanceof Usage)) {
                    continue;
                }

                return usage;
            }
        }
        return usage;
    }

    private double getWidth() {
        return presentation.getWidth();
    }

    private double getHeight() {
        double h = presentation.getHeight();
        if (hasHiddenTitle) {
            // A hidden title takes 15 off the height. Example: 100 becomes 85.
            h -= 15;
        }
        return h;
    }

    @Override
    public void setLabelAlignment(byte align) {
        shape.setLabelAlignment(align);
    }

    @Override
    public void setPadding(Insets insets) {
        shape.setPadding(insets);
    }

    @Override
    public void setLineStyle(byte lineStyle) {
        shape.setLineStyle(lineStyle);
    }

    public void setDirection(byte direction) {
        shape.setDirection(direction);
    }

    @Override
    public void setLayer(byte layer) {
        shape.setLayer(layer);
        super.setLayer(layer);
    }

    public boolean isTitleHidden() {
        return hasHiddenTitle;
    }

    @Override
    public void setDepth(int depth) {
        super.setDepth(depth);
        // The shape sits one depth step below the view.
        shape.setDepth(depth - 1);
    }

    /**
     * As for the other decorations, a selectable one leaves room for the label: the title is
     * hidden.
     */
    @Override
    public void setSelectable(boolean flag) {
        setTitleHidden(flag);
    }

    @Override
    public void setLayer(int layer) {
        shape.setLayer(layer);
    }

    @Override
    public void setFill(byte fill) {
        shape.setFillStyle(fill);
    }

    @Override
    public void setStyle(byte style) {
        shape.setStyle(style);
    }

    @Override
    public void setWidgetStyle(WidgetStyle style) {
        shape.setWidgetStyle(style);
    }
}
