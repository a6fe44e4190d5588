/*
 * Draws a merge node as a filled diamond polygon, with a badge node over the same box that
 * receives hits and drag. A mode tool is requested from BadgeFactory. The constructor sets the
 * model, runs init to create the polygon before the node and style both, then runs update. update
 * sets the depths, re-runs init, moves the diamond corners to the presentation's box and refreshes
 * the tool. The tool is dropped when LabelPlacement gives no position. A static item array is
 * shared by all instances.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.MergeNodePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;

/**
 * Figure of a merge node (diamond body, hit area and mode tool)
 */
public class MergeNodeFigure extends BaseNodeView {

	// body
	private BadgeFigure junctionNode;
	private ArrowHeadNode polygonHandle;
	// tools
	private ActivityNodeBadge modeTool;

	/**
	 * Static, so every MergeNodeFigure shares one array; setItems replaces it for all of them, and
	 * getItems returns null until it is set.
	 */
	private static Object[] cachedItems;

	private static final byte MERGE_LAYER = 2;

	/**
	 * MERGE_ORDER becomes the polygon's highlight and MERGE_LAYER the node's drag mode.
	 */
	private static final byte MERGE_ORDER = 7;

	/**
	 * constructor
	 * 
	 * 
	 */
	public MergeNodeFigure(MergeNodePresentation presentation) {

		this.setModel(new PresentationModel(presentation.getModelElement(), presentation));

		this.init();

		this.update();

	}

	public void handleNotification(Notifier notifier, Object arg) {

		if (!this.presentation().isValid()) {

			return;

		}

		this.update();

	}

	public void update() {

		// layer
		this.setDepth(this.presentation().getDepth());

		// e.g. depth 10 puts the node at 9 and the polygon at 8; tools also get 8 later.
		this.updateDepth(); // update before position and tools

		// Creation steps are guarded, so re-running init here only re-applies the styles.
		this.init();

		// body
		this.updateGeometry();

		// tools
		this.updateTools();

	}

	/**
	 * update Depth
	 * 
	 */
	public void updateDepth() {

		int depth = this.getDepth();

		this.junctionNode.setDepth(depth - 1);

		this.polygonHandle.setDepth(depth - 2);

	}

	private void init() {

		// body
		this.createPolygon();

		// The polygon must exist first, because createNode registers it as a listener of the node.
		this.createNode();

		this.updateStyle();
		
		this.applyStyle();

	}

	/**
	 * createNode
	 * 
	 * 
	 */
	private void createNode() {

		if (this.junctionNode == null) {

			PresentationModel model = (PresentationModel) this.getModel();

			int depth = this.presentation().getDepth();

			this.junctionNode = new BadgeFigure();

			int flags = 0 | 1 | 4;

			this.junctionNode.setFlags(flags);

			this.junctionNode.setModel(model);

			this.junctionNode.setDepth(depth - 1);

			this.junctionNode.setLineWidth(0.0F);

			this.junctionNode.addListener(this.junctionNode);

			this.junctionNode.addListener(this);

			this.junctionNode.addListener(this.polygonHandle);

			this.addChild(this.junctionNode, true);

		}
	}
	


	/**
	 * createPolygon
	 * 
	 * 
	 */
	private void createPolygon() {

		if (this.polygonHandle == null) {

			PresentationModel model = (PresentationModel) this.getModel();

			int depth = this.presentation().getDepth();

			// Four placeholder points that updateGeometry moves into the diamond's corners, so the
			// array must keep four entries.
			Point2[] points = new Point2[] { new Point2(),
					new Point2(), new Point2(), new Point2() };

			this.polygonHandle = new ArrowHeadNode(points);

			this.polygonHandle.setModel(model);

			this.polygonHandle.setDepth(depth - 2);

			this.polygonHandle.setLineStyle(2);

			this.polygonHandle.setFilled(true);

			this.addShape(polygonHandle);

		}

	}

	/**
	 * update style
	 * 
	 */
	public void updateStyle() {
		
		MergeNodePresentation presentation = this.presentation();

		refreshFigure(polygonHandle);

		this.polygonHandle.setFillStyle(ViewStyles.getFill(presentation));
		this.polygonHandle.setHighlight(MERGE_ORDER);

		this.junctionNode.setDragMode(MERGE_LAYER);

	}

	public void applyStyle() {
	
		this.polygonHandle.setSelectionMode((byte) 2);

		this.junctionNode.setSelectionMode((byte) 1);

	}

	/**
	 * update Geometry
	 * 
	 */
	public void updateGeometry() {

		MergeNodePresentation presentation = this.presentation();

		Point2 location = presentation.getLocation();

		double width = presentation.getWidth();

		double height = presentation.getHeight();

		this.junctionNode.setLocation(location.x, location.y);
		this.junctionNode.setWidth(width);
		this.junctionNode.setHeight(height);

		// points of polygon
		Point2[] points = this.polygonHandle.getPoints();
		// Corners go left, top, right, bottom, e.g. location (0,0), width 40, height 20 give
		// (0,10), (20,0), (40,10), (20,20).
		points[0].setLocation(location.x, location.y + height / 2.0D);
		points[1].setLocation(location.x + width / 2.0D, location.y);
		points[2].setLocation(location.x + width, location.y + height / 2.0D);
		points[3].setLocation(location.x + width / 2.0D, location.y + height);

		// The points from getPoints are moved and then handed back to setPoints so the polygon
		// takes the new shape.
		this.polygonHandle.setPoints(points);

	}

	private MergeNodePresentation presentation() {

		return (MergeNodePresentation) ((PresentationModel) this.getModel()).getPresentation();
	}

	/**
	 * hitTest
	 * 
	 */
	public boolean hitTest(Area mArea) {

		if (this.junctionNode == null) {

			return false;

		}

		// An empty area hits whenever the node exists; otherwise the area must intersect the
		// node's box, not the diamond.
		if (!mArea.isEmpty() && !this.junctionNode.intersects(mArea)) {

			return false;

		}

		return true;
	}

	@Override
	protected void updateTools() {

		this.updateModeTools();

		this.updateModeTool();

		// e.g. depth 10 gives tools depth 8.
		this.setToolDepth(this.getDepth() - 2);
	}

	private void updateModeTools() {

		this.createModeTool();

	}

	/**
	 * createModeTool
	 * 
	 */
	private void createModeTool() {

		// Unlike the other figures, this asks BadgeFactory for a tool on every update and replaces
		// the reference; the factory may return null.
		this.modeTool =  BadgeFactory.forPresentation((ActivityNodePresentation) getPresentation());
		
		if (this.modeTool != null) {

			this.modeTool.setActive(true);
			this.modeTool.setState(0);

		}

		this.registerTool(this.modeTool);
	}

	/**
	 * updateModeTool
	 * 
	 */
	private void updateModeTool() {

		if (this.modeTool != null) {
			
			// The tool is shown before its position is known; with no position it is removed and
			// cleared until the next update asks the factory again.
			showTool(modeTool);

			Point2 tmpPosition = this.toolBounds();

			if (tmpPosition == null) {

				// remove mode tool
				removeTool(modeTool);
				modeTool = null;

			} else {

				this.modeTool.setLocation(tmpPosition);
				
			}

		}

	}

	/**
	 * toolBounds
	 * 
	 * 
	 */
	private Point2 toolBounds() {

		// May return null, which updateModeTool treats as no place for the tool.
		return LabelPlacement.rectLabelPosition(
				(RectPresentation) ((PresentationModel) getModel()).getPresentation(),
				this.modeTool);
	}

	/**
	 * Returns the shared static array, not per-figure state.
	 */
	protected Object[] getItems() {

		return cachedItems;
	}

	public static void setItems(Object[] items) {

		cachedItems = items;
	}

}
