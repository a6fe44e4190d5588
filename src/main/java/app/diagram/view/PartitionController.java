/*
 * Paints an activity partition and, while more than a third of it has scrolled out of view, draws
 * its name again just past the partition's far edge or the visible edge, whichever is further
 * along. The partition's rectangle is rebuilt from its location, length and breadth on every
 * paint.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetContext;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.Flags;

public class PartitionController extends NodeView {

	/**
	 * Reused and overwritten by computeBounds() on each paint rather than allocated each time.
	 */
	private Area bounds = new Area();

	public PartitionController(ActivityPartitionPresentation p) {
		super(p);
	}

	private ActivityPartitionPresentation getPartitionPresentation() {
		return (ActivityPartitionPresentation)ModelUtil.presentationOf(getModel());
	}

	private void computeBounds() {
		ActivityPartitionPresentation p = getPartitionPresentation();
		Point2 position = p.getLocation();
		// A horizontal partition takes its length as width and its breadth as height; a vertical
		// one swaps them.
		if (p.isHorizontal()) {
			double size = p.getLength();
			this.bounds.setRect(position.x, position.y,
					size,
					p.getBreadth());
		} else {
			double size = p.getLength();
			this.bounds.setRect(position.x, position.y,
					p.getBreadth(),
					size);
		}
	}

	@Override
	public void paint(CanvasContext graphics, WidgetContext widgetContext, DrawOptions options) {
		ActivityPartitionPresentation presentation = getPartitionPresentation();
		// A hidden partition returns before super.paint, so nothing at all is drawn for it.
		if (presentation.isHidden())
			return;

		computeBounds();

		// repeat the partition name beside the visible area when the partition header is scrolled away
		if (presentation.getPartition().getSubgroups().isEmpty()) {
			if (PreferenceStore.instance.getBoolean("diagram.editor.temp-name.partition")	&& !Flags.isFirstFlag() && !Flags.isSecondFlag()) {
				if (presentation.isHorizontal()){
					double vp = graphics.getVisibleArea().getMinX();
					// With x=0 and width 300, the label appears once the visible area starts past
					// 100; at 150 it is drawn at max(150, 300) + 8 = 308.
					if (this.bounds.getX() + this.bounds.getWidth() / 3.0 < vp) {
						double w = presentation.getLabelWidth();
						double h = presentation.getLabelHeight();
						double fy = presentation.getCenterY() - h / 2.0;
						double fx = this.clampToRightEdge(vp) + 8.0;
						drawLabel(graphics, widgetContext, options,
								presentation, fx, w, h, fy);
					}
				} else {
					double vp = graphics.getVisibleArea().getMinY();
					if ((this.bounds.getY() + this.bounds.getHeight() / 3.0 < vp )) {
						double w = presentation.getLabelWidth();
						double h = presentation.getLabelHeight();
						double fx = presentation.getCenterX() - w / 2.0;
						double fy = this.clampToBottomEdge(vp) + 8.0;
						drawLabel(graphics, widgetContext, options,
								presentation, fx, w, h, fy);
					}
				}
			}
		}
		// The extra label is painted before the partition's own painting.
		super.paint(graphics, widgetContext, options);
	}

	private void drawLabel(CanvasContext graphics, WidgetContext widgetContext,
			DrawOptions options, ActivityPartitionPresentation presentation,
			double fx, double w, double h, double fy) {
		// A fresh label is built and painted directly on every paint call; it is never added as a
		// child.
		BindingLabelFigure figure = DiagramFactory.getInstance()
				.createLabel();

		figure.setDepth(Integer.MIN_VALUE);
		figure.setAutoSize(true);
		figure.setFont(presentation.getFont());
		figure.setFillStyle((byte) 3);
		figure.setBounds(fx, fy, w, h);
		figure.setSelectable(false);
		figure.setText(presentation.getLabel());
		figure.setLineWidth(0.0f);
		figure.paint(graphics, widgetContext, options);
	}

	private double clampToRightEdge(double x) {
		return (x > this.bounds.getX() + this.bounds.getWidth()) ? x : (this.bounds.getX() + this.bounds.getWidth());
	}

	private double clampToBottomEdge(double y) {
		return (y > this.bounds.getY() + this.bounds.getHeight()) ? y : (this.bounds.getY() + this.bounds.getHeight());
	}

	@Override
	public void update() {
		// The depth is pinned to Integer.MIN_VALUE, whatever the presentation holds.
		setDepth(Integer.MIN_VALUE);
	}
}
