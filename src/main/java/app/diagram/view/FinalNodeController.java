/*
 * Keeps a pair of figures for an activity final node in step with its presentation: a border
 * figure and a badge figure that listens to itself, to this controller and to the border. The
 * constructor wraps the presentation in a PresentationModel, builds both figures, then runs
 * update(), which copies depth, location and size from the presentation onto the figures.
 * Notifications repeat that update only while the presentation is valid. A mode button is created
 * on demand, placed beside the node, and dropped again whenever no position can be found for it.
 */
package app.diagram.view;

import java.awt.Color;
import java.util.Map;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.ActivityFinalNodePresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

public class FinalNodeController extends BaseNodeView {
	private BadgeFigure nodeFigure;
	private ActivityFinalNodeFigure borderFigure;
	private static final byte BORDER_STYLE = 2;
	private static final byte FILL_STYLE = 7;
	private static final byte TEXT_STYLE = 2;
	private static final byte LAYER_INDEX = 1;
	private ToolButton modeButton;
	/**
	 * Held statically, so every instance of this controller returns the same array from
	 * getSharedArgs() until setSharedArgs() replaces it.
	 */
	private static Object[] sharedArgs;

	public FinalNodeController(Presentation p) {
		setModel(new PresentationModel(p.getModelElement(), p));

		createFigures();
		// createFigures() must run first, since update() reaches applyDepth() and updateBounds(),
		// which dereference both figures.
		update();
	}

	public void handleNotification(Notifier notifier, Object value) {
		PresentationModel model = (PresentationModel)getModel();
		ActivityFinalNodePresentation presentation = (ActivityFinalNodePresentation)model.getPresentation();
		// An invalid presentation leaves the figures as they are rather than copying stale values
		// from it.
		if(!presentation.isValid()) {
			return;
		}

		update();
	}

	public void update() {
		PresentationModel model = (PresentationModel)getModel();
		ActivityFinalNodePresentation presentation = (ActivityFinalNodePresentation)model.getPresentation();
		setDepth(presentation.getDepth());

		applyDepth();
		updateBounds();
		refreshLayout();
	}

	public void applyDepth() {
		int depth = getDepth();
		// Both figures are placed below the controller's own depth: for a depth of 10 the badge
		// gets 8 and the border 9.
		nodeFigure.setDepth(depth - 2);
		borderFigure.setDepth(depth - 1);
	}

	protected void createFigures() {
		PresentationModel model = (PresentationModel)getModel();
		ActivityFinalNodePresentation presentation = (ActivityFinalNodePresentation)model.getPresentation();

		int depth = presentation.getDepth();

		// The null checks make this method idempotent, so a second call keeps the existing figures
		// and their listeners.
		if (borderFigure == null) {
			borderFigure = new ActivityFinalNodeFigure(presentation);
			borderFigure.setModel(model);
			borderFigure.setDepth(depth - 2);
			borderFigure.setLayer(2);
			addChild(borderFigure);
		}

		if (nodeFigure == null) {
			nodeFigure = new BadgeFigure();
			nodeFigure.setFlags(0 | 1 | 4);
			nodeFigure.setModel(model);
			nodeFigure.setDepth(depth-1);
			nodeFigure.setLineWidth(0.0f);
			// The border is added as a listener before the badge is added as a child, so it
			// receives the badge's events from the start.
			nodeFigure.addListener(nodeFigure);
			nodeFigure.addListener(this);
			nodeFigure.addListener(borderFigure);
			addChild(nodeFigure, true);
		}
		applyStyles();
		applyLayerState();
	}

	public void applyStyles() {
		borderFigure.setOuterFill(FILL_STYLE);
		borderFigure.setColors(PALETTE[1], PALETTE[2]);
		applyBorderColor(borderFigure, styleMap);
		nodeFigure.setTextStyle(TEXT_STYLE);
	}

	/**
	 * With no "border_color" entry the figure switches to fill mode 2 and a black primary colour;
	 * otherwise the stored colour is passed through ColorFactory.
	 */
	public static void applyBorderColor(ActivityFinalNodeFigure figure, Map<String,Object> styles) {
		Color borderColor = (Color)styles.get("border_color");
		if (borderColor == null) {
			figure.setFillMode((byte) 2);
			figure.setPrimaryColor(ColorFactory.getInstance().get(Color.BLACK));
		} else {
			figure.setPrimaryColor(ColorFactory.getInstance().get(borderColor));
		}
	}

	public void applyLayerState() {
		borderFigure.setLineWidth((byte)2);
		nodeFigure.setLayer(LAYER_INDEX);
	}

	public void updateBounds() {
		PresentationModel model = (PresentationModel)getModel();
		ActivityFinalNodePresentation presentation = (ActivityFinalNodePresentation)model.getPresentation();
		Point2 point = presentation.getLocation();
		double width = presentation.getWidth();
		double height = presentation.getHeight();
		nodeFigure.setLocation(point.x, point.y);
		nodeFigure.setWidth(width);
		nodeFigure.setHeight(height);
		// The badge takes location and size through separate calls, while the border takes the
		// same rectangle in a single setBounds call.
		borderFigure.setBounds(point.x,point.y,width,height);
	}

	@Override
	protected void refreshLayout() {
	}

	@Override
	protected void updateTools() {
		showModeButton();
		refreshModeButton();
	}

	private void showModeButton() {
		addModeButton();
	}

	private void addModeButton() {
		if (modeButton == null) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getRelationIcon());
			modeButton = new ToolButton(iconHandle, "SetMode%CreateDataFlowMode", 1, "diagramview.button.anchor.drop_down_relation");
			modeButton.setPopupEnabled(true);
			modeButton.setAlignment(0);
		}
		// The button is registered on every call, not only when it is first built.
		registerTool(modeButton);
	}

	private void refreshModeButton() {
		if (modeButton != null) {
			Point2 position = findModeButtonPosition();
			if (position == null) {
				// Clearing the field here means the next updateTools() call builds a new button
				// and registers it again.
				removeTool(modeButton);
				modeButton = null;
			} else {
				showTool(modeButton);
				modeButton.setLocation(position);
			}
		}
	}

	private Point2 findModeButtonPosition() {
		return LabelPlacement.rectLabelPosition((ActivityFinalNodePresentation)((PresentationModel)getModel()).getPresentation(), modeButton);
	}

	protected Object[] getSharedArgs() {
		return sharedArgs;
	}

	public static void setSharedArgs(Object[] sharedArgs) {
		FinalNodeController.sharedArgs = sharedArgs;
	}

}
