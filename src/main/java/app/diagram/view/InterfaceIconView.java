/*
 * Draws an interface as one filled body figure placed at the location and width of a rectangle
 * presentation, and sends the base class's style setters to that body. setSelectable sets a label
 * flag; while it is on, the body's height leaves out the presentation's label height. update only
 * recomputes the body's bounds.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.RectPresentation;

public class InterfaceIconView extends ClassifierBaseView {
	private boolean labelVisible = false;
	private BodyFigure boundsRect;
	private RectPresentation presentation;

	public InterfaceIconView(RectPresentation model) {
		this.presentation = model;

		boundsRect = new BodyFigure();
		boundsRect.setFilled(true);

		addChild(boundsRect, true);
		addListener(boundsRect);

		setStyle((byte) 1);
		setFill((byte) 7);
		setBorderWidth((byte) 2);
	}

	@Override
	public void setDepth(int depth) {
		super.setDepth(depth);
		// The body is stacked one level above the view's depth.
		boundsRect.setDepth(depth - 1);
	}

	@Override
	public void setLayer(int layer) {
		// Only the body's layer changes; super.setLayer is not called.
		boundsRect.setLayer(layer);
	}

	@Override
	public void update() {
		updateBounds();
	}

	public boolean hasLabel() {
		return labelVisible;
	}

    @Override
    public void setSelectable(boolean selectable) {
        // The argument is stored as the label flag, which getHeight reads.
        labelVisible = selectable;
    }

	private double getWidth() {
		return presentation.getWidth();
	}
	
	/**
	 * Example: height 60 with a label height of 14 gives a body 46 high. With the flag on, the
	 * presentation is cast to LabelPresentation, so it must be of that type.
	 */
	private double getHeight() {
		double height = presentation.getHeight();
		if (labelVisible) {
			height -= ((LabelPresentation) presentation).getLabelHeight();
		}

		return height;
	}

	private void updateBounds() {
		Point2 origin = presentation.getLocation();
		boundsRect.setLocation(origin.x, origin.y);
		boundsRect.setWidth(getWidth());
		boundsRect.setHeight(getHeight());
	}

    @Override
    public void setBorderWidth(byte borderWidth) {
        // The width goes to the body and to the base class as well; the other style setters reach
        // only the body.
        boundsRect.setLineWidth(borderWidth);
        super.setBorderWidth(borderWidth);
    }

    @Override
    public void setFill(byte fill) {
        boundsRect.setFillStyle(fill);
    }

    @Override
    public void setStyle(byte lineStyle) {
        boundsRect.setStyle(lineStyle);
    }

    public void setDashStyle(byte lineStyle) {
        boundsRect.setLineStyle((int) lineStyle);
    }

    @Override
    public void setColor(WidgetColor color) {
        boundsRect.setColor(color);
    }

    @Override
    public void setWidgetStyle(WidgetStyle style) {
        boundsRect.setWidgetStyle(style);
    }
}
