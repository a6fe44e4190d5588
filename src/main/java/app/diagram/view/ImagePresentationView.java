/*
 * Shows a presentation's image as a single scalable, draggable, pickable icon figure. The image is
 * resolved to an icon in the constructor and again on each update. update copies the
 * presentation's location and size onto the icon, and does nothing at all when the image resolves
 * to no icon. The layer, style, widget style and fill setters are overridden to do nothing, so
 * those calls have no effect, while depth is passed on to the icon.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import app.diagram.view.IconHandle;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LifelinePresentation;

import org.eclipse.uml2.uml.Image;

public class ImagePresentationView extends ClassifierBaseView {

	private RectPresentation presentation;
	private IconFigure node;

	public ImagePresentationView(RectPresentation p) {
		super();
		this.presentation = p;

		Image image = p.getImage();
		node = new IconFigure(ImageResolver.resolve(image).getIcon());
		node.setModel(this.getModel());
		node.setScalable(true);
		node.setDraggable(true);
		node.setPickable(true);
		node.addListener(this);
		addChild(node, true);
		setMainFigure(node);
		setStyle((byte) 1);
		setFill((byte) 7);
		setLineStyle((byte) 2);
	}

	/**
	 * A lifeline uses a fixed height of 60. Any other label presentation uses its bounds height
	 * minus its label height, for example 100 - 20 = 80. A plain rect presentation uses its full
	 * bounds height.
	 */
	private double getHeight() {
		double height = presentation.getBounds().height;
		if (presentation instanceof LabelPresentation) {
			if (hidden) {
				height -= ((LabelPresentation) presentation).getLabelHeight();
			}
			if (presentation instanceof LifelinePresentation) {
				height = 60;
			} else {
				height = ((LabelPresentation) presentation).getBounds().height - ((LabelPresentation) presentation).getLabelHeight();
			}
		}
		return height;
	}

	private double getWidth() {
		double width = presentation.getBounds().width;
		if (presentation instanceof LabelPresentation) {
			width = ((LabelPresentation) presentation).getBounds().width;
		}
		return width;
	}

	public IconFigure getNode() {
		return node;
	}

	public void setNode(IconFigure node) {
		this.node = node;
	}

	private boolean hidden = false;

	@Override
	public void setSelectable(boolean enable) {
		// The flag passed to setSelectable is stored in hidden, which getHeight reads.
		hidden = enable;
	}

	@Override
	public void update() {
		Image image = presentation.getImage();
		IconHandle resource = ImageResolver.resolve(image).getIcon();
		// Without an icon, the location and size are also left unchanged.
		if (resource == null) {
			return;
		}

		node.setImage(resource);

		Point2 p = presentation.getLocation();
		node.setLocation(p.x, p.y);
		node.setWidth(getWidth());
		node.setHeight(getHeight());
	}

	@Override
	public void setLayer(int layer) {
	}

	@Override
	public void setStyle(byte style) {
	}

	@Override
	public void setWidgetStyle(WidgetStyle b) {
	}

	@Override
	public void setFill(byte c) {
	}

	@Override
	public void setDepth(int depth) {
		super.setDepth(depth);
		node.setDepth(depth);
	}
}
