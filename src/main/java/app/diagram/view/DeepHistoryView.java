/*
 * Draws a deep-history pseudostate as a transparent outer badge, a styled body rectangle and six
 * two-point lines, all placed from the location, size and depth of the DeepHistoryPresentation
 * wrapped in this view's PresentationModel. The constructor builds the figures and then runs
 * update. Update refreshes the depth, reassigns child depths, re-applies styles and layer order,
 * recomputes every bound and line endpoint from the presentation, and refreshes the floating
 * transition tool. Each child figure is created only while its field is null, so the createFigures
 * call inside update reuses the existing figures. Notifications are ignored while the presentation
 * reports itself invalid.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.DeepHistoryPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PseudoStatePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

public class DeepHistoryView extends BaseNodeView {

	/**
	 * Transparent badge over the whole bounds; it listens to its own events, to this view and to
	 * the inner frame, and it is the figure that containsBounds tests.
	 */
	private BadgeFigure frame;
	/**
	 * Visible body rectangle; it is created before the frame so that the frame can register it as
	 * a listener.
	 */
	private BodyFigure innerFrame;

	/**
	 * Six lines: updateUpperLines positions indices 0 to 2 and updateLowerLines positions 3 to 5;
	 * the array is allocated only on the first createTransitionLines call.
	 */
	private ArrowFigure[] transitionLines;

	/**
	 * Floating tool built lazily; it is registered again on each update and placed to the right of
	 * the presentation by LabelPlacement.
	 */
	private ActivityNodeBadge transitionTool;

	/**
	 * Used as the layer of the inner frame and of every transition line.
	 */
	private static final byte BORDER = 2;

	private static final byte MARGIN = 7;

	private static final byte PADDING = 2;

	/**
	 * Constructor
	 *
	 * @param presentation
	 *            a presentation
	 */
	public DeepHistoryView(Presentation presentation) {
		// The model must be set first, because every create and layout step reads the
		// DeepHistoryPresentation back from it.
		setModel(new PresentationModel(presentation.getModelElement(), presentation));

		// Creating before update matters: update calls layoutChildren before its own
		// createFigures, and layoutChildren dereferences frame, innerFrame and transitionLines.
		createFigures();
		update();
	}

	public void handleNotification(Notifier source, Object feature) {
		if (!((DeepHistoryPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
			return;
		}

		update();
	}

	/**
	 * Updates this View
	 */
	public void update() {
		// The depth is read from the presentation on each update, so the child depths set below
		// follow model changes.
		setDepth(((DeepHistoryPresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
		layoutChildren();
		// Builds only the figures that are still null, then restyles them and resets the layer
		// order on every update.
		createFigures();
		layoutFrames();
		updateTools();
	}

	/**
	 * Assigns the drawing depths of the figures.
	 */
	public void layoutChildren() {
		// Example: at depth 10 the frame goes to 8, the inner frame to 9 and each line to 7,
		// replacing the initial depths the create methods set.
		int depth = getDepth();

		// ----- figures -----
		frame.setDepth(depth - 2);
		innerFrame.setDepth(depth - 1);
		for (int i = 0; i < transitionLines.length; i++) {
			transitionLines[i].setDepth(depth - 3);
		}
	}

	/**
	 * create children
	 */
	protected void createFigures() {
		// Order matters: createFrame adds innerFrame as a listener of frame, so the inner frame
		// must already exist.
		createInnerFrame();
		createFrame();
		createTransitionLines();

		// format
		applyStyle();
		refreshLayerOrder();
	}

	/**
	 * Creates transition lines
	 */
	private void createTransitionLines() {
		// The guard keeps the same six figures across calls and stops them from being added to
		// this view a second time.
		if(transitionLines == null){
			transitionLines = new ArrowFigure[6];
			for (int i = 0; i < transitionLines.length; i++) {
				transitionLines[i] = new ArrowFigure();
				// Each line owns its two Point2 objects, and the update methods move them in place
				// with setLocation.
				Point2[] points = new Point2[2];
				points[0] = new Point2();
				points[1] = new Point2();
				transitionLines[i].setPoints(points);
				transitionLines[i].setDepth(-2);
				transitionLines[i].setLayer(BORDER);
				addChild(transitionLines[i]);
			}
		}
	}

	/**
	 * Creates the frame
	 */
	private void createFrame() {
		PresentationModel model = (PresentationModel) getModel();

		DeepHistoryPresentation deephistory = (DeepHistoryPresentation) model
				.getPresentation();
		int bottomDepth = deephistory.getDepth();

		if (frame == null) {
			frame = new BadgeFigure();
			final int mask = 0 | 1 | 4;
			frame.setFlags(mask);
			frame.setModel(model);
			frame.setDepth(bottomDepth - 1);
			frame.setOpacity(0.0F);

			frame.addListener(frame);
			frame.addListener(this);

			frame.addListener(innerFrame);
			addChild(frame, true);
		}
	}

	/**
	 * Creates inner frame
	 */
	private void createInnerFrame() {
		PresentationModel model = (PresentationModel) getModel();

		DeepHistoryPresentation deephistory = (DeepHistoryPresentation) model
				.getPresentation();
		Point2 location = deephistory.getLocation();
		int bottomDepth = deephistory.getDepth();

		if (innerFrame == null) {
			double x = location.x;
			double y = location.y;
			double width = deephistory.getWidth();
			double height = deephistory.getHeight();

			// Initial bounds come from the presentation; updateInnerFrame resets them on every
			// layout.
			innerFrame = new BodyFigure(x, y, width, height);
			innerFrame.setModel(model);
			innerFrame.setOpaque(false);
			innerFrame.setDepth(bottomDepth - 2);
			innerFrame.setLayer(BORDER);
			addChild(innerFrame);
		}
	}

	/**
	 * Applies the styles of the frames and lines
	 */
	public void applyStyle() {
		PseudoStatePresentation deep = (PseudoStatePresentation) ((PresentationModel) getModel())
				.getPresentation();

		innerFrame.setStyle((byte) 7);
		// Runs on every update and replaces the setOpaque(false) from createInnerFrame.
		innerFrame.setOpaque(true);

		refreshFigure(innerFrame);

		innerFrame.setWidgetStyle(ViewStyles.getStyle(deep));

		frame.setBorderStyle((byte) 2);

		for (int i = 0; i < transitionLines.length; i++) {
			transitionLines[i].setFillStyle((byte) 2);
		}
	}

	/**
	 * Updates the layer order
	 */
	public void refreshLayerOrder() {
		innerFrame.setLayer((byte) 2);
		frame.setLayer((byte) 1);
	}

	/**
	 * Lays out the frames and lines
	 */
	public void layoutFrames() {
		// Frame
		updateFrame();
		// Each step reads location and size from the presentation again, so the frames and lines
		// share the same bounds.
		updateInnerFrame();
		updateUpperLines();
		updateLowerLines();
	}

	/**
	 * updates lower lines
	 */
	private void updateLowerLines() {
		PresentationModel model = (PresentationModel) getModel();

		DeepHistoryPresentation deep = (DeepHistoryPresentation) model
				.getPresentation();
		Point2 point = deep.getLocation();
		double width = deep.getWidth();
		double height = deep.getHeight();

		Point2[] points = transitionLines[3].getPoints();
		double x, y;
		x = point.x + width * 0.594;
		y = point.y + height * 3 / 8;
		points[0].setLocation(x, y);
		x = point.x + width * 0.739;
		y = point.y + height * 11 / 24;
		points[1].setLocation(x, y);
		transitionLines[3].setPoints(points);
		transitionLines[3].setVisible(true);

		points = transitionLines[4].getPoints();
		x = point.x + width * 0.739;
		y = point.y + height * 3 / 8;
		points[0].setLocation(x, y);
		x = point.x + width * 0.594;
		y = point.y + height * 11 / 24;
		points[1].setLocation(x, y);
		transitionLines[4].setPoints(points);
		transitionLines[4].setVisible(true);

		points = transitionLines[5].getPoints();
		x = point.x + width * 2d / 3d;
		y = point.y + height * 1d / 3d;
		points[0].setLocation(x, y);
		x = point.x + width * 2d / 3d;
		y = point.y + height * 1d / 2d;
		points[1].setLocation(x, y);
		transitionLines[5].setPoints(points);
		transitionLines[5].setVisible(true);
	}

	/**
	 * updates the upper lines
	 */
	private void updateUpperLines() {
		PresentationModel model = (PresentationModel) getModel();

		DeepHistoryPresentation deep = (DeepHistoryPresentation) model
				.getPresentation();
		Point2 point = deep.getLocation();
		double width = deep.getWidth();
		double height = deep.getHeight();

		Point2[] points = transitionLines[0].getPoints();
		double x, y;
		x = point.x + width * 1d / 4d;
		y = point.y + height * 1d / 3d;
		points[0].setLocation(x, y);
		x = point.x + width * 1d / 4d;
		y = point.y + height * 2d / 3d;
		points[1].setLocation(x, y);
		transitionLines[0].setPoints(points);
		transitionLines[0].setVisible(true);

		points = transitionLines[1].getPoints();
		// Width is a double, so width * 4 is a double before the division by 9 and no integer
		// truncation happens.
		x = point.x + width * 4 / 9;
		y = point.y + height * 1 / 3;
		points[0].setLocation(x, y);
		x = point.x + width * 4 / 9;
		y = point.y + height * 2 / 3;
		points[1].setLocation(x, y);
		transitionLines[1].setPoints(points);
		transitionLines[1].setVisible(true);

		points = transitionLines[2].getPoints();
		x = point.x + width * 1 / 4;
		y = point.y + height * 1 / 2;
		points[0].setLocation(x, y);
		x = point.x + width * 4 / 9;
		y = point.y + height * 1 / 2;
		points[1].setLocation(x, y);
		transitionLines[2].setPoints(points);
		transitionLines[2].setVisible(true);
		transitionLines[2].setVisible(true);
	}

	/**
	 * updates the inner frame
	 */
	private void updateInnerFrame() {
		PresentationModel model = (PresentationModel) getModel();

		DeepHistoryPresentation deep = (DeepHistoryPresentation) model
				.getPresentation();
		Point2 point = deep.getLocation();
		double width = deep.getWidth();
		double height = deep.getHeight();

		// The inner frame gets the same bounds as the outer frame, both taken from the
		// presentation.
		innerFrame.setLocation(point.x, point.y);
		innerFrame.setWidth(width);
		innerFrame.setHeight(height);
	}

	/**
	 * update the frames
	 */
	private void updateFrame() {
		PresentationModel model = (PresentationModel) getModel();

		DeepHistoryPresentation deep = (DeepHistoryPresentation) model
				.getPresentation();
		Point2 point = deep.getLocation();
		double width = deep.getWidth();
		double height = deep.getHeight();

		frame.setLocation(point.x, point.y);
		frame.setWidth(width);
		frame.setHeight(height);
	}

	public boolean containsBounds(Area rect) {
		// No area is contained before the frame exists.
		if (frame == null) {
			return false;
		}
		// an empty area is always accepted
		if (!rect.isEmpty()) {
			// A non-empty area counts when it intersects the frame, so a partial overlap is
			// enough.
			if (!frame.intersects(rect)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates buttons
	 */
	@Override
	protected void updateTools() {
		updateTransitionTool();
		updateTransitionToolPosition();

		// Tool handles go three below the view depth, the same offset layoutChildren gives the
		// transition lines.
		setHandleDepth(getDepth() - 3);
	}

	/**
	 * Updates transition tool
	 */
	private void updateTransitionTool() {
		createTransitionTool();
	}

	/**
	 * Creates transition tool
	 */
	private void createTransitionTool() {
		// Built once; registerTool still runs on every update.
		if (transitionTool == null) {
			IconHandle handle = new IconHandle(
					(ImageIcon) IconProvider.getTransitionIcon());
			transitionTool = new ActivityNodeBadge(
					handle,
					"SetMode%CreateTransitionMode",//$NON-NLS-1$
					1);
			transitionTool.setFloating(true);
			transitionTool.setAnchor(0);
		}
		registerTool(transitionTool);
	}

	/**
	 * Updates transition tool position
	 */
	private void updateTransitionToolPosition() {
		if (transitionTool != null) {
			showTool(transitionTool);
			// The position is recomputed on each update from the presentation and the tool.
			transitionTool.setLocation(computeTransitionToolPosition());
		}
	}

	/**
	 * Computes position of transition tool
	 *
	 * @return Point2 of position
	 */
	private Point2 computeTransitionToolPosition() {
		return LabelPlacement.rightLabelPosition(
				(RectPresentation) ((PresentationModel) getModel()).getPresentation(),
				transitionTool);
	}
}
