package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.PolyLinePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.emf.common.notify.Notifier;

/**
 * A view for polyline presentations.
 */
public class PolyLineView extends BaseNodeView {

	private LineFigure line;
	private static final byte LINE_MODE = 2;
	private static final byte LINE_FILL_MODE = 7;

	/**
	 * Creates a PolyLineView.
	 *
	 * @param presentation the presentation model
	 */
	public PolyLineView(PolyLinePresentation presentation) {
		this.setModel(new PresentationModel(null, presentation));
		setDepth(presentation.getDepth());
		this.rebuild();
		this.update();
	}

	/**
	 * Rebuilds this view.
	 */
	public void rebuild() {
		PolyLinePresentation presentation = (PolyLinePresentation) ((PresentationModel) this.getModel())
				.getPresentation();

		int depth = presentation.getDepth();
		// The points are copied into an array once here and again in update(), so the line always
		// shows the presentation's current points.
		Point2[] points = presentation.getPoints().toArray(new Point2[0]);

		// The figure is created only once; later rebuilds only reapply style and layer to the
		// existing line.
		if (line == null) {
			line = new PenLineFigure();
			line.setPoints(points);
			applyLineStyle();
			line.setFlags(0 | 1 | 0x100);
			line.setDepth(depth - 1);
			line.setModel(this.getModel());

			line.setOutlineOnly(true);

			// The line is attached to itself and to this view, so both receive its notifications.
			line.addListener(line);
			line.addListener(this);

			line.setOpaque(isNotHighlighter(presentation));

			addChild(line, true);
		}
		applyStyle();
		applyLayer();
	}

	private boolean isNotHighlighter(PolyLinePresentation presentation) {
		return !"highlighter".equals(ViewStyles.getPenType(presentation));
	}

	/**
	 * Applies the line style to this view.
	 */
	public void applyLineStyle() {
		PolyLinePresentation presentation = (PolyLinePresentation) ((PresentationModel) this.getModel()).getPresentation();
		line.setCapStyle(5);
		line.setDashStyle(ViewStyles.getDashStyle(presentation));
		line.setEndDecoration(LineFigure.START, ViewStyles.getSourceDecoration(presentation));
		line.setEndDecoration(LineFigure.END, ViewStyles.getTargetDecoration(presentation));
	}

	/**
	 * Applies the corresponding styles to the view.
	 */
	public void applyStyle() {
		PolyLinePresentation presentation = (PolyLinePresentation) ((PresentationModel) this.getModel())
				.getPresentation();
		line.setRenderMode(LINE_MODE);
		line.setLineColor(ViewStyles.getLineColor(presentation));
		line.setLineStyle(LINE_FILL_MODE);
		float lineWidth = ViewStyles.getPenWidth(presentation);
		line.setLineWidth(lineWidth);
	}

	/**
	 * Handles a {@link ChildNode} by placing it.
	 *
	 * @param child the child
	 */
	protected void handleEvent(ChildNode child) {
		handleChild(child);
	}

	/**
	 * Applies the layer.
	 */
	public void applyLayer() {
		// The line always sits on layer 3, whatever the presentation says.
		line.setLayer((byte) 3);
	}

	/**
	 * Callback to handle model notifications.
	 *
	 * @param model the model source of the notification
	 * @param arg the notification
	 */
	public void handleNotification(Notifier model, Object arg) {
		update();
	}

	/**
	 * Updates the view.
	 */
	public void update() {
		PolyLinePresentation presentation = (PolyLinePresentation) ((PresentationModel) this.getModel())
				.getPresentation();
		setDepth(presentation.getDepth());
		updateDepth();
		rebuild();
		// Points are reset after rebuild() because rebuild() sets them only when it first creates
		// the line.
		line.setPoints(presentation.getPoints().toArray(new Point2[0]));
		applyLineStyle();
		applyVisibility();
	}

	/**
	 * Updates the depth of the view.
	 */
	public void updateDepth() {
		int depth = getDepth();
		line.setDepth(depth - 1);
	}

	/**
	 * Applies the visibility to the view.
	 */
	public void applyVisibility() {
		PolyLinePresentation presentation = (PolyLinePresentation) ((PresentationModel) this.getModel())
				.getPresentation();
		line.setActive(ViewStyles.isActive(presentation));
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
			// An empty area counts as a hit, even before the line exists.
			return true;
		}

		if (line == null) {
			return false;
		}

		// check if intersects with the body
		if (line.intersects(a)) {
			return true;
		}

		return false;
	}
}
