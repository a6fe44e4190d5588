/*
 * Draws a junction point as a filled rectangle body with a badge node on top. Both take the same
 * location, width and height from the presentation, and a transition-mode tool is placed to the
 * right. The constructor sets the model, then init creates the rectangle before the node and
 * styles both. update then sets the depth, derives the child depths, copies the geometry and
 * refreshes the tool. Notifications call update only while the presentation is valid. Hits are
 * tested against the node alone.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.JunctionPointPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

/**
 * JunctionPoint figure (geometry, styles, mode tool)
 */
public class JunctionPointFigure extends BaseNodeView {

	// body
	private BadgeFigure junctionNode;
	private BodyFigure junctionRect;
	// tools
	private ActivityNodeBadge modeTool;

	private static final byte HANDLE_LAYER = 2;
	/**
	 * HANDLE_ORDER becomes the rectangle's highlight value; HANDLE_FLAGS serves as both the
	 * rectangle's handle mode and the node's drag mode.
	 */
	private static final byte HANDLE_ORDER = 7;
	private static final byte HANDLE_FLAGS = 2;

	public JunctionPointFigure(Presentation presentation) {

		this.setModel(new PresentationModel(presentation.getModelElement(), presentation));

		// init must run before update, because updateDepth and updateGeometry dereference
		// junctionNode and junctionRect, which init creates.
		this.init();

		this.update();

	}

	public void handleNotification(Notifier notifier, Object arg) {

		JunctionPointPresentation presentation = (JunctionPointPresentation) ((PresentationModel) this.getModel()).getPresentation();

		if (!presentation.isValid()) {

			return;

		}

		this.update();

	}

	public void update() {

		JunctionPointPresentation presentation = (JunctionPointPresentation) ((PresentationModel) this.getModel()).getPresentation();

		// layer
		this.setDepth(presentation.getDepth());

		// From here on the node sits two below and the rectangle one below the figure depth,
		// replacing their creation-time depths; e.g. depth 10 gives node 8 and rectangle 9.
		this.updateDepth(); // update before position and tools
		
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

		this.junctionNode.setDepth(depth - 2);

		this.junctionRect.setDepth(depth - 1);

	}

	private void init() {

		// body
		this.createRect();

		// createRect must come first, because createNode passes junctionRect to addListener.
		this.createNode();

		this.updateStyle();
		
		this.applyStyle();
		
	}

	private void createNode() {

		PresentationModel model = (PresentationModel) this.getModel();

		int depth = ((JunctionPointPresentation) model.getPresentation()).getDepth();

		// Created once; later calls leave the existing node untouched.
		if (this.junctionNode == null) {

			this.junctionNode = new BadgeFigure();

			int flags = 0 | 1 | 4;

			this.junctionNode.setFlags(flags);

			this.junctionNode.setModel(model);

			this.junctionNode.setDepth(depth - 1);

			this.junctionNode.setLineWidth(0.0F);

			// The node registers itself, this figure and the rectangle as listeners, so its events
			// reach all three.
			this.junctionNode.addListener(this.junctionNode);

			this.junctionNode.addListener(this);

			this.junctionNode.addListener(this.junctionRect);

			this.addChild(this.junctionNode, true);

		}

	}

	private void createRect() {

		PresentationModel model = (PresentationModel) this.getModel();

		JunctionPointPresentation presentation = (JunctionPointPresentation) model.getPresentation();

		// The location and size are used only to build the rectangle the first time;
		// updateGeometry keeps them current afterwards.
		Point2 location = presentation.getLocation();

		int depth = presentation.getDepth();

		if (this.junctionRect == null) {

			this.junctionRect = new BodyFigure(location.x, location.y,
					presentation.getWidth(), presentation.getHeight());
			
			this.junctionRect.setModel(model);
			
			this.junctionRect.setFilled(true);

			this.junctionRect.setDepth(depth - 2);

		    this.junctionRect.setLineStyle(2);

			this.addShape(junctionRect);
		}

	}

	public void updateStyle() {

		this.junctionRect.setHighlight(HANDLE_ORDER);
		this.junctionRect.setHandleMode(HANDLE_FLAGS);
		refreshFigure(junctionRect);

		this.junctionRect.setFill(PALETTE[2]);

		// The node's drag mode reuses the same value as the rectangle's handle mode.
		this.junctionNode.setDragMode(HANDLE_FLAGS);
	}

	public void applyStyle() {

		this.junctionRect.setSelectionMode((byte) 2);

		this.junctionNode.setSelectionMode((byte) 1);
	}

	public void updateGeometry() {

		JunctionPointPresentation presentation = (JunctionPointPresentation) ((PresentationModel) this
				.getModel()).getPresentation();

		Point2 location = presentation.getLocation();

		double width = presentation.getWidth();

		double height = presentation.getHeight();

		// Node and rectangle get identical bounds, e.g. location (100,50) with width 20 and height
		// 20 puts both from (100,50) to (120,70).
		this.junctionNode.setLocation(location.x, location.y);
		this.junctionNode.setWidth(width);
		this.junctionNode.setHeight(height);

		this.junctionRect.setLocation(location.x, location.y);
		this.junctionRect.setWidth(width);
		this.junctionRect.setHeight(height);

	}

	/**
	 * hitTest
	 * 
	 */
	public boolean hitTest(Area mArea) {

		// With no node there is nothing to hit.
		if (this.junctionNode == null) {

			return false;

		}

		// An empty area counts as a hit; a non-empty area hits only if it intersects the node, and
		// the rectangle is never tested.
		if (!mArea.isEmpty() && !this.junctionNode.intersects(mArea)) {

			return false;

		}

		return true;
	}

	@Override
	protected void updateTools() {

		this.updateModeTools();

		this.updateModeTool();

		// The tool sits two below the figure, e.g. depth 10 gives 8.
		this.setToolDepth(this.getDepth() - 2);
	}

	private void updateModeTools() {

		this.createModeTool();

	}

	private void createModeTool() {

		// The tool is built once, but it is passed to registerTool on every update.
		if (this.modeTool == null) {

			ImageIcon createTransitionIcon = (ImageIcon) IconProvider.getTransitionIcon();

			final var handler = new IconHandle(createTransitionIcon);
			modeTool = new ActivityNodeBadge(
					handler, "SetMode%CreateTransitionMode",
					1);

			this.modeTool.setActive(true);
			this.modeTool.setState(0);
		}

		this.registerTool(this.modeTool);
	}

	private void updateModeTool() {

		// Unlike the connector's tool, this one is never removed: it is shown and moved on every
		// update.
		if (this.modeTool != null) {

			this.showTool(this.modeTool);

			this.modeTool.setLocation(this.toolBounds());

		}

	}

	private Point2 toolBounds() {

		// Casting to RectPresentation requires the junction presentation to be one; the tool
		// itself is passed too.
		return LabelPlacement.rightLabelPosition(
				(RectPresentation) ((PresentationModel) getModel()).getPresentation(),
				this.modeTool);
	}

}
