/*
 * Draws a final-state marker either as one badge shape or as two body shapes, an outer ring and an
 * inner shape inset within it. Every position, depth, style and color setter is forwarded to
 * whichever shapes the chosen mode built. singleMode selects the mode. The constructor reads it
 * after its field initializer has set it to false, so the constructor builds the outer and inner
 * pair. Later calls test singleMode again, or check the shape fields for null, so that they reach
 * only the shapes that exist.
 */
package app.diagram.view;

import java.awt.Color;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.FinalStatePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

public class FinalStateFigure extends ChildFigure {
    private BodyFigure innerShape;
    private BodyFigure outerShape;
    private BadgeFigure plainShape;
    private boolean singleMode = false;

    public FinalStateFigure(Presentation presentation) {
        FinalStatePresentation fstate = (FinalStatePresentation) presentation;

        Point2 location = fstate.getLocation();
        double width = fstate.getWidth();
        double height = fstate.getHeight();
        if (singleMode) {
            this.plainShape = new BadgeFigure(location.x, location.y, width, height);
            this.plainShape.setVisible(true);
            this.plainShape.setLineStyle((byte) 7);
            this.plainShape.setShadow((byte) 2);
            addChild(this.plainShape);
            addListener(this.plainShape);
        } else {
            this.outerShape = new BodyFigure(location.x, location.y, width, height);
            this.outerShape.setVisible(true);
            this.outerShape.setLineStyle((byte) 7);
            this.outerShape.setShadow((byte) 2);
            // Added with the second argument true, unlike plainShape, which uses the one-argument
            // addChild.
            addChild(this.outerShape, true);
            addListener(this.outerShape);

            // Starts with the same bounds as the outer shape; only setBounds shrinks it to its
            // inset size.
            this.innerShape = new BodyFigure(location.x, location.y, width, height);
            this.innerShape.setVisible(true);
            addChild(this.innerShape, true);
            addListener(this.innerShape);
        }
    }

    public void update() {
        // Needs setModel to have been called with a model whose presentation is a
        // FinalStatePresentation; the constructor does not set a model.
        FinalStatePresentation fstate =
                (FinalStatePresentation) ((PresentationModel) getModel()).getPresentation();
        Point2 location = fstate.getLocation();
        double width = fstate.getWidth();
        double height = fstate.getHeight();
        setBounds(location.x, location.y, width, height);
    }

    @Override
    public void setDepth(int depth) {
        super.setDepth(depth);
        // Each child sits below the figure depth, the outer shape one lower and the inner shape
        // two lower, so depth 10 gives 9 and 8.
        if (singleMode) {
            this.plainShape.setDepth(depth - 1);
        } else {
            this.outerShape.setDepth(depth - 1);
            this.innerShape.setDepth(depth - 2);
        }
    }

    /**
     * Unlike setDepth, this gives every shape the same value, overwriting the one- and two-step
     * offsets until setDepth is called again.
     */
    public void setZOrder(int order) {
        if (singleMode) {
            this.plainShape.setDepth(order);
        } else {
            this.outerShape.setDepth(order);
            this.innerShape.setDepth(order);
        }
    }

    public void setBounds(double x, double y, double width, double height) {
        if (singleMode) {
            this.plainShape.setLocation(x, y);
            this.plainShape.setWidth(width);
            this.plainShape.setHeight(height);
        } else {
            this.outerShape.setLocation(x, y);
            this.outerShape.setWidth(width);
            this.outerShape.setHeight(height);
            // The inner shape is inset by a sixth on each side, so it covers the middle two
            // thirds. For example, bounds 0, 0, 60, 90 give the inner shape 10, 15, 40, 60.
            this.innerShape.setLocation(x + width / 6.0D, y + height / 6.0D);
            this.innerShape.setWidth(width * 2.0D / 3.0D);
            this.innerShape.setHeight(height * 2.0D / 3.0D);
        }
    }

    @Override
    public void setShadow(byte mode) {
        if (singleMode) {
            this.plainShape.setShadow(mode);
        } else {
            // In two-shape mode only the outer shape takes the shadow.
            this.outerShape.setShadow(mode);
        }
        super.setShadow(mode);
    }

    /**
     * Ignored in single mode; in two-shape mode only the outer shape gets the line style.
     */
    public void setLineStyle(byte style) {
        if (singleMode) {
            return;
        }
        this.outerShape.setLineStyle(style);
    }

    public void setFillStyle(byte style) {
        if (singleMode) {
            this.plainShape.setFillStyle(style);
        } else {
            this.outerShape.setFillStyle(style);
            this.innerShape.setFillStyle(style);
        }
    }

    public void setAnchor(WidgetColor anchor) {
        if (singleMode) {
            this.plainShape.setLineColor(anchor);
        } else {
            this.outerShape.setLineColor(anchor);
        }
    }

    public void setAnchors(WidgetColor lineAnchor, WidgetColor fillAnchor) {
        if (singleMode) {
            this.plainShape.setPaint(fillAnchor);
        } else {
            // In two-shape mode the line anchor paints the outer shape and the fill anchor paints
            // the inner one; single mode uses only the fill anchor.
            this.outerShape.setPaint(lineAnchor);
            this.innerShape.setPaint(fillAnchor);
        }
    }

    public void setFillColor(Color color) {
        // Tests the fields for null instead of testing singleMode. The inner shape takes the same
        // color for both fill and outline.
        if (this.innerShape != null) {
            this.innerShape.setFillColor(color);
            this.innerShape.setLineColor(color);
        }
        if (this.plainShape != null) {
            this.plainShape.setFillColor(color);
        }
    }

    public void setLineColor(Color color) {
        if (this.outerShape != null) {
            this.outerShape.setLineColor(color);
        }
        if (this.plainShape != null) {
            this.plainShape.setLineColor(color);
        }
    }

    @Override
    public void propagateEvent(SelectionEvent event) {
        // The child count is read once before the loop, and each child gets the event in list
        // order.
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).propagateEvent(event);
        }
    }
}
