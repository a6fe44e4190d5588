/*
 * Builds and maintains the figure for a connector: a name label plus a tool that switches to
 * message creation. The public constructor stores the presentation and wraps it in a
 * PresentationModel. It then runs init, which creates views and the label and applies styles,
 * followed by update. update resets depth, runs init again, binds the label to the presentation's
 * name label and restyles. Each notification re-runs update unless the presentation is invalid.
 * updateTools creates the message tool once. It then places the tool through LabelPlacement, or
 * removes it when no position is available.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

/**
 * Figure of a connector with its name label and message tool
 */
public class ConnectorFigure extends RelationEditor {

	// tools
	private ActivityNodeBadge modeTool;
	private static final byte CONNECTOR_LAYER = 2;

	/*
	 * constructor
	 */
	ConnectorFigure() {
	}

	/**
	 * Set only by the public constructor, before init and update run; update reads depth and the
	 * name label from it.
	 */
	protected ConnectorPresentation connectorPresentation;
	
	/**
	 * Constructor
	 * 
	 * @param presentation
	 */
	public ConnectorFigure(ConnectorPresentation presentation) {
		
		// Assigned first, because the update call at the end of this constructor reads this field.
		this.connectorPresentation = presentation;

		// The model must exist before init, because createNameLabel and updateStyle cast
		// getModel() to PresentationModel.
		this.setModel(new PresentationModel(presentation.getModelElement(), presentation));

		this.init();

		this.update();

	}

	/**
	 * init
	 * 
	 */
	public void init() {
		

		this.createViews();

		// name label
		this.createNameLabel();

		this.setVisible(true);
		
		this.setFocused(true);

		// style
		this.updateStyle();

		// apply
		this.applyStyle();

	}

	/**
	 * create name label
	 * 
	 */

	public void createNameLabel() {

		// The guard makes label creation one-time, since init runs again on every update; without
		// it each update would add another label shape.
		if (this.nameLabel == null) {

			ConnectorPresentation presentation = (ConnectorPresentation) ((PresentationModel) this.getModel()).getPresentation();

			int _flags = 0 | 4 | 0x40 | 0x40000000;

			this.nameLabel = DiagramFactory.getInstance().createLabel();

			// The label's model pairs the connector's model element with the presentation's
			// name-label part rather than the connector presentation itself.
			PresentationModel relaHandleModel = new PresentationModel(
					presentation.getModelElement(), presentation.getNameLabel());

			this.nameLabel.setModel(relaHandleModel);

			this.nameLabel.setFlags(_flags);

			this.nameLabel.setDepth(-2);

			this.nameLabel.setLineWidth(0.0F);

			this.addShape(nameLabel);

		}

	}

	/**
	 * apply style
	 * 
	 */
	@Override
	public void applyStyle() {

		// nameLabel must already exist here; init creates it before calling applyStyle.
		super.applyStyle();

		this.nameLabel.setSelectionMode((byte) 1);
	}

	/**
	 * Lowers the depth by one from the value update just set from the presentation, e.g.
	 * presentation depth 10 gives 9. Because update resets the depth first, repeated updates do
	 * not keep decreasing it.
	 */
	public void updateDepth() {

		int depth = this.getDepth();

		this.setDepth(depth - 1);

	}

	/**
	 * update
	 * 
	 */
	@Override
	public void update() {

		// layerNum
		this.setDepth(this.connectorPresentation.getDepth());

		// Running init on every update re-applies visibility, focus and styles; createNameLabel
		// only creates the label when it is missing.
		this.init();

		this.initialize();
		
		// before position and tools
		this.updateDepth();

		// name label
		this.bindLabel(this.nameLabel, this.connectorPresentation.getNameLabel());

		// Runs after the label is bound, so the label's style is set again after bindLabel.
		this.updateStyle();
		
		
	}

	/**
	 * Any notification triggers a full update, but an invalid presentation leaves the figure
	 * unchanged.
	 */
	@Override
	public void handleNotification(Notifier notifier, Object arg) {
		
		if (!this.connectorPresentation.isValid()) {

			return;

		}

		this.update();

	}

	/**
	 * manually set visible
	 * 
	 */
	@Override
	public void setVisible(boolean visible) {

		super.setVisible(visible);
		// Sets both the inherited visible flag and the visibility property so they stay in step.
		this.setVisibility(visible);
	}
	
	
	/**
	 * Called by init and update
	 * 
	 */
	@Override
	public void updateStyle() {

		super.updateStyle();

		// When ViewStyles has no style for this presentation, only the label's alignment is set
		// instead of its text style.
		WidgetStyle ds = ViewStyles.getStyle(((PresentationModel) this.getModel()).getPresentation());

		// setup style of connectorLabel 
		if (ds != null) {

			nameLabel.setTextStyle(ds);

		} else {

			nameLabel.setAlignment((byte) 2);

		}

		// The drag mode is set whether or not a style was found.
		nameLabel.setDragMode((byte) 0x2);

	}

	/**
	 * updateTools
	 * 
	 */
	@Override
	protected void updateTools() {

		// The tool must exist before updateMessageTool positions it. Tools then sit four below the
		// figure's depth, e.g. 9 gives 5.
		this.updateModeTools();

		this.updateMessageTool();

		this.setToolDepth(this.getDepth() - 4);

	}

	private void updateModeTools() {

		this.createMessageTool();
	}

	private void createMessageTool() {

		// The tool is built once, but it is registered again on every call.
		if (this.modeTool == null) {

			ImageIcon fig = (ImageIcon) IconProvider.getMessageIcon();

			final var handler = new IconHandle(fig);
			modeTool = new ActivityNodeBadge(handler,
					"SetMode%CreateMessageCLMode", 1);

			this.modeTool.setActive(true);
			this.modeTool.setState(0);
		}

		this.registerTool(this.modeTool);

	}

	private void updateMessageTool() {

		if (this.modeTool == null) {

			return;
		}

		// The position stays null in split view, so the tool is removed below in that case.
		Point2 position = null;

		// Connectors excluded from drag lose the tool entirely.
		if (!LabelPlacement.isExcludedFromDrag(connectorPresentation)) {

			if (!this.isSplitView()) {
				position = LabelPlacement.connectorLabelPosition(
						connectorPresentation, this.modeTool);

			}
			

			
			// no position: drop the tool
			if (position == null) {

				this.removeTool(this.modeTool);

				// Clearing the field makes the next updateTools call build a fresh tool.
				this.modeTool = null;
				
			} else {

				this.showTool(this.modeTool);

				// set pos
				this.modeTool.setLocation(position);
			}
			
		} else {
			

			this.removeTool(this.modeTool);

			this.modeTool = null;

		}

	}

}
