/*
 * Shows a diagram link as one LineFigure drawn between the start and end points of a
 * LinePresentation. The constructor sets the model and depth, then init builds the line once,
 * applying its style and listeners. update resets the depth and reapplies line style and anchor.
 * It then replaces the points from the presentation. Notifications call update only for a valid
 * presentation.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.LinePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.emf.common.notify.Notifier;

/**
 * For Diagram link
 */
public class LinkFigure extends BaseNodeView {

	// line
	private LineFigure lineHandle;

	private static final byte LINE_LAYER = 2;
	/**
	 * LINE_LAYER is used as the line's drag mode and LINE_ORDER as its highlight value in
	 * updateStyle.
	 */
	private static final byte LINE_ORDER = 7;

	/**
	 * constructor
	 */
	public LinkFigure(LinePresentation presentation) {

		// The model carries no model element, only the presentation.
		this.setModel(new PresentationModel(null, presentation));

		// layerNum
		this.setDepth(presentation.getDepth());

		this.init();

		this.update();
	}

	/**
	 * init
	 * 
	 */
	public void init() {

		LinePresentation presentation = (LinePresentation) ((PresentationModel) this.getModel()).getPresentation();
		int depth = presentation.getDepth();

		// The end points are read on every init but only used when the line is first created.
		Point2[] points = new Point2[2];
		points[0] = presentation.getStartPoint();
		points[1] = presentation.getEndPoint();

		// body
		if (this.lineHandle == null) {

			this.lineHandle = new LineFigure();

			// The initial end points are set before updateLineStyle, so the line has geometry
			// before routing and decorations are applied.
			this.lineHandle.setPoints(points);

			this.updateLineStyle();

			int flags = 0 | 1 | 0x100;

			this.lineHandle.setFlags(flags);

			// Depth is one below the figure, the same rule updateDepth applies later.
			this.lineHandle.setDepth(depth - 1);

			this.lineHandle.setModel(this.getModel());

			this.lineHandle.setPointsEditable(true);

			// The line listens to itself and to this figure.
			this.lineHandle.addListener(this.lineHandle);

			this.lineHandle.addListener(this);

			this.addChild(this.lineHandle, true);

		}

		// style
		this.updateStyle();
		// Style is applied on every init, not only at creation.
		this.applyStyle();
	}

	/**
	 * refresh line style and end decorations of line figure
	 * 
	 */
	public void updateLineStyle() {

		LinePresentation presentation = (LinePresentation) ((PresentationModel) this.getModel()).getPresentation();

		this.lineHandle.setRouting(0x5);

		this.lineHandle.setLineStyle(ViewStyles.getLineStyle(presentation));

		// Index 0 gets the source decoration and index 1 the target decoration.
		this.lineHandle.setEndDecoration(0x0, ViewStyles.getSourceDecoration(presentation));
		this.lineHandle.setEndDecoration(0x1, ViewStyles.getTargetDecoration(presentation));
	}

	/**
	 * update style of line figure
	 * 
	 */
	public void updateStyle() {

		LinePresentation presentation = (LinePresentation) ((PresentationModel) this.getModel()).getPresentation();

		this.lineHandle.setDragMode(LINE_LAYER);
		this.lineHandle.setStroke(ViewStyles.getStroke(presentation));
		this.lineHandle.setHighlight(LINE_ORDER);
	}

	/**
	 * onEvent
	 * 
	 */
	protected void onEvent(ChildNode currentNode) {

		// Child events are handed to the inherited handleChild.
		this.handleChild(currentNode);

	}

	/**
	 * apply style of line figure
	 * 
	 */
	public void applyStyle() {

		this.lineHandle.setSelectionMode((byte) 3);
	}

	
	/**
	 * update
	 * 
	 */
	public void update() {
		

		LinePresentation presentation = (LinePresentation) ((PresentationModel) this.getModel()).getPresentation();

		// layerNum
		this.setDepth(presentation.getDepth());

		// update before position and tools
		this.updateDepth();

		// refresh init
		this.init();

		// After the first build init skips updateLineStyle, so this call keeps routing, style and
		// decorations current.
		this.updateLineStyle();

		this.updateAnchor();

		// points
		Point2[] points = new Point2[2];

		points[0] = presentation.getStartPoint();
		points[1] = presentation.getEndPoint();

		// Points are replaced after the anchor is set, so moved end points show on every update.
		this.lineHandle.setPoints(points);

	}

	/**
	 * update notifyChanged
	 * 
	 */
	public void handleNotification(Notifier notifier, Object feature) {

		LinePresentation presentation = (LinePresentation) ((PresentationModel) this.getModel()).getPresentation();

		if (!presentation.isValid()) {

			return;

		}

		this.update();
	}

	/**
	 * updateDepth
	 * 
	 */
	public void updateDepth() {

		int depth = this.getDepth();

		// e.g. figure depth 10 places the line at 9.
		this.lineHandle.setDepth(depth - 1);

	}

	public void updateAnchor() {

		LinePresentation presentation = (LinePresentation) ((PresentationModel) this.getModel()).getPresentation();
		this.lineHandle.setAnchor(ViewStyles.getAnchor(presentation));

	}

	public boolean hitTest(Area area) {

		// An empty area counts as a hit even before the line is checked.
		if (area.isEmpty()) {

			return true;

		}

		if (this.lineHandle == null) {

			return false;

		}

		// A non-empty area hits only when it intersects the line.
		if (this.lineHandle.intersects(area)) {

			return true;
		}

		return false;

	}
}
