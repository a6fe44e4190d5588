package app.diagram.view;

import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.golf.widget.DrawTarget;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.TextMetrics;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Swimlane view for an activity partition: a header frame, a title label and five lines. Every
 * coordinate flips between the horizontal and vertical orientation of the presentation.
 */
public class ActivityPartitionView extends BaseNodeView {

	// Composite figures
	protected BadgeFigure frame;
	protected ArrowFigure leftLine;
	protected ArrowFigure dividerLine;
	protected ArrowFigure topLine;
	protected LineFigure rightLine;
	protected LineFigure bottomLine;

	// Decoration
	protected IconFigure icon;
	protected BadgeFigure iconHolder;

	private static boolean suspended = false;

	private static final double PADDING = 10;

	private static final byte borderWidth = 2;
	private static final byte lineWidth = 2;

	private static final byte labelOffset = 7;
	private static final byte iconOffset = 2;

	private FigureTransform labelTransform = new FigureTransform();
	private FigureTransform frameTransform = new FigureTransform();

	/**
	 * ActivityPartition View Class
	 * 
	 * @param model presentation node
	 */
	public ActivityPartitionView(Presentation model) {
		super();

		// getPresentation casts the source of this model back to ActivityPartitionPresentation, so
		// every later step assumes that type.
		setModel(new PresentationModel(model.getModelElement(), model));

		// Initialize drawing offset depth
		setDepth(model.getDepth());

		// Deselect
		setActive(false);

		// Create model view
		initFigures();

		update();
	}

	/**
	 * Set selected
	 * 
	 * @param selected selected boolean
	 */
	@Override
	public void setSelected(boolean selected) {

		// Select border
		frame.setSelected(selected);

		// Update the figure
		update();
	}

	/**
	 * Returns without touching figures while the presentation, its model element or its diagram is
	 * null. initFigures only creates figures that are still null, so repeated updates reuse them
	 * and reapply styles, layers and depth.
	 */
	public void update() {
		ActivityPartitionPresentation presentation = this.getPresentation();

		if (presentation == null) {
			return;
		}

		if (presentation.getModelElement() == null || presentation.getDiagram() == null) {
			return;
		}
		setDepth(this.getPresentation().getDepth());

		// Recreate figures!
		initFigures();
		setupLabel(presentation);
		this.refreshLayout();
		this.layoutFigures();
		this.layoutIcons();
	}

	/**
	 * Once the presentation is no longer valid, no figure is touched. While the static suspended
	 * flag is set, only depths are refreshed, and that flag is shared by every partition view.
	 */
	public void handleNotification(Notifier source, Object feature) {
		// Do nothing after the model has been deleted
		if (!getPresentation().isValid()) {
			return;
		}

		if (suspended) {
			adjustDepth();
			return;
		}

		update();
	}

	/**
	 * Create figures
	 */
	private void initFigures() {

		// Geometry
		createFrame();
		// createLabel and createRightLine call frame.setOwner, so createFrame must stay first.
		// applyStyles, applyLayers and adjustDepth dereference every figure, so all creates must
		// run before them.
		createExtras();
		createLabel();

		createLeftLine();
		createDividerLine();
		createTopLine();
		createRightLine();
		createBottomLine();

		// Old icon figures are removed before new ones are added, so repeated initFigures calls do
		// not stack hyperlink icons.
		updateIcons();
		// Style and transform
		applyStyles();
		applyLayers();
		adjustDepth();
	}

	/**
	 * The extras of a partition are its stereotype labels, made again before adjustDepth gives
	 * them their depth and layoutLabel places them.
	 */
	@Override
	protected void createExtras() {
		updateStereotypeLabels();
	}

	/**
	 * Create label figure
	 */
	@Override
	protected BindingLabelFigure createBindingLabel(Presentation model, int i) {
		BindingLabelFigure bindingLabel = super.createBindingLabel(model, i);
		// A horizontal label turns by -π/2; each call sets the shared transform's angle anew.
		if (getPresentation().isHorizontal()) {
			frameTransform.rotate(-Math.PI / 2);
		}
		bindingLabel.setTransform(frameTransform);
		return bindingLabel;
	}

	/**
	 * Create left line figure
	 */
	private void createLeftLine() {
		PresentationModel presentationModel = (PresentationModel) getModel();

		// Create left line figure
		if (leftLine == null) {
			leftLine = new ArrowFigure();
			leftLine.setModel(presentationModel);
			leftLine.setDepth(-2);
			leftLine.setLayer(2);

			// Default lines
			leftLine.setPoints(new Point2[] {new Point2(), new Point2()});

			// A hidden partition's line starts hidden; the layout shows it once it is unhidden.
			if (getPresentation().isHidden()) {
				leftLine.setVisible(false);
			}

			// Add line to figure hierarchy
			this.addChild(leftLine);
		}
	}

	/**
	 * Create divider lines method for partition titles
	 */
	private void createDividerLine() {
		PresentationModel presentationModel = (PresentationModel) getModel();

		// Create divider line figure
		if (dividerLine == null) {
			dividerLine = new ArrowFigure();
			dividerLine.setModel(presentationModel);
			dividerLine.setDepth(-2);
			dividerLine.setLayer(2);

			// Default lines
			dividerLine.setPoints(new Point2[] {new Point2(), new Point2()});

			// Add line to figure hierarchy
			this.addChild(dividerLine);
		}
	}

	/**
	 * Create bottom line figure
	 */
	private void createBottomLine() {
		PresentationModel presentationModel = (PresentationModel) getModel();

		// Create bottom line figure
		if (bottomLine == null) {
			bottomLine = new LineFigure();

			// The bottom line gets its own PresentationModel with the user object "bottomLine".
			// The left, divider and top lines share the view's model directly.
			PresentationModel model = new PresentationModel(presentationModel);
			model.setUserObject("bottomLine");

			bottomLine.setModel(model);
			bottomLine.setDepth(-2);
			bottomLine.setFlags(0 | 4 | 1);
			bottomLine.setLayer(2);

			// Default line
			bottomLine.setPoints(new Point2[] {new Point2(), new Point2()});

			// Setup itself as owner
			bottomLine.setOwner(bottomLine);

			// Add line to figure hierarchy
			this.addChild(bottomLine);
		}
	}

	/**
	 * Create right line figure
	 */
	private void createRightLine() {
		PresentationModel presentationModel = (PresentationModel) getModel();

		// Create right line figure
		if (rightLine == null) {
			rightLine = new LineFigure();

			// Same separate model as the bottom line, with the user object "rightLine".
			PresentationModel model = new PresentationModel(presentationModel);
			model.setUserObject("rightLine");
			rightLine.setModel(model);
			rightLine.setDepth(-2);
			rightLine.setFlags(0 | 4 | 1);
			rightLine.setLayer(2);

			// Default line
			rightLine.setPoints(new Point2[] {new Point2(), new Point2()});

			// Setup lateral border line
			frame.setOwner(rightLine);
			rightLine.setOwner(frame);

			// Setup itself as owner
			rightLine.setOwner(rightLine);

			// Add line to figure hierarchy
			this.addChild(rightLine);
		}
	}

	/**
	 * Create top line figure
	 */
	private void createTopLine() {
		PresentationModel presentationModel = (PresentationModel) getModel();

		// Create upper divider line figure
		if (topLine == null) {
			topLine = new ArrowFigure();
			topLine.setModel(presentationModel);
			topLine.setDepth(-2);
			topLine.setLayer(2);

			// Default line
			topLine.setPoints(new Point2[] {new Point2(), new Point2()});

			// Add line to figure hierarchy
			this.addChild(topLine);
		}
	}

	/**
	 * Create label figure
	 */
	private void createLabel() {
		// The label is built once, so the orientation read here fixes whether it is a vertical or
		// horizontal label for the life of the view.
		if (label == null) {
			// Create the figure for partition title
			ActivityPartitionPresentation presentation = this.getPresentation();

			if (presentation.isHorizontal()) {
				label = DiagramFactory.getInstance().createLabel();
				labelTransform.rotate(-Math.PI / 2);
			} else {
				label = DiagramFactory.getInstance().createLabel();

			}

			// Name completion is installed only on labels that implement LiteralAdapter.
			if (label instanceof LiteralAdapter) {
				LiteralAdapter l = (LiteralAdapter) label;
				l.setupAssist(OperationCompletionSource.getInstance(),
						ContentAssistKinds.ABOVE, ContentAssistFactory
								.getInstance().createProvider(), CompletionRenderers
								.getInstance().createNameRenderer());
			}

			label.setAlignment((byte) 1);
			label.setModel(this.getModel());

			label.setDepth(-2);
			label.setOpacity(0);
			// Wrapping stays off while hidden. layoutLabel re-derives it on every layout.
			label.setWrapped(presentation.isWordWrap() && !presentation.isHidden());
			label.setFlags(0 | 0x40 | 0x80);
			label.setTransform(labelTransform);
			frame.setOwner(label);
			this.addChild(label);
		}
	}

	/**
	 * Create the basic figures for the class
	 */
	private void createFrame() {
		PresentationModel presentationModel = (PresentationModel) getModel();

		// Create the frame rectangular shape
		if (frame == null) {
			int styles = 0 | 4 | 1;

			frame = new BadgeFigure();
			frame.setFlags(styles);
			frame.setFixed(true);
			frame.setModel(presentationModel);
			frame.setDepth(-1);
			frame.setLayer(1);

			frame.setOwner(frame);
			frame.setOwner(this);

			this.addChild(frame);
		}
	}

	/**
	 * Apply presentation styles to class view
	 */
	public void applyStyles() {
		// Get class presentation
		PresentationModel model = (PresentationModel) getModel();
		ActivityPartitionPresentation presentation = (ActivityPartitionPresentation) model
				.getPresentation();

		// Apply styles to frame
		frame.setStyle(borderWidth);
		frame.setWidgetStyle(ViewStyles.getStyle(presentation));
		frame.setLineWidth(borderWidth);
		frame.setFillStyle((byte) 7);

		// Apply styles to the label
		label.setStyle(lineWidth);
		label.setLineWidth(lineWidth);

		WidgetStyle decoration = ViewStyles.getStyle(presentation);
		if (decoration != null) {
			label.setTextStyle(decoration);
		}

		// Apply styles to left line
		leftLine.setStyle(borderWidth);
		leftLine.setLineWidth(borderWidth);
		leftLine.setFillStyle((byte) 7);

		// Apply styles to divider lines
		dividerLine.setStyle(borderWidth);
		dividerLine.setLineWidth(borderWidth);
		dividerLine.setFillStyle((byte) 7);

		// Apply styles to top line figure
		topLine.setStyle(borderWidth);
		topLine.setLineWidth(borderWidth);
		topLine.setFillStyle((byte) 7);

		// Right line style
		rightLine.setStyle(lineWidth);
		rightLine.setLineWidth(lineWidth);
		rightLine.setFillStyle((byte) 7);

		// Bottom line style
		bottomLine.setStyle(lineWidth);
		bottomLine.setLineWidth(lineWidth);
		bottomLine.setFillStyle((byte) 7);
	}

	/**
	 * Higher value for the resize lines (3) than for frame, divider and top (2) and the label (1).
	 * leftLine gets no priority here.
	 */
	public void applyLayers() {
		frame.setPriority((byte) 2);
		label.setPriority((byte) 1);
		dividerLine.setPriority((byte) 2);
		topLine.setPriority((byte) 2);
		rightLine.setPriority((byte) 3);
		bottomLine.setPriority((byte) 3);
	}

	/**
	 * Adjust tree depth for figure and sub-figures
	 */
	public void adjustDepth() {

		// Frame one level below the view and every other figure two below. For example, view depth
		// 10 gives frame 9 and label, lines, icons and stereotypes 8.
		int depth = this.getDepth();

		// Adjust the frame
		frame.setDepth(depth - 1);
		label.setDepth(depth - 2);
		leftLine.setDepth(depth - 2);
		dividerLine.setDepth(depth - 2);
		topLine.setDepth(depth - 2);
		rightLine.setDepth(depth - 2);
		bottomLine.setDepth(depth - 2);

		// Adjust icons
		setIconDepth(depth - 2);

		// Adjust stereotypes
		setLabelDepth(depth - 2);
	}

	/**
	 * Layout class figures
	 */
	public void layoutFigures() {

		// Layout label figure
		layoutLabel();

		// Layout the frame figure
		layoutFrame();

		// Layout left line
		layoutLeftLine();

		// Layout divider line
		layoutDividerLine();

		// Layout top-line
		layoutTopLine();

		// Layout right-line
		layoutRightLine();

		// Layout bottom-line
		layoutBottomLine();
	}

	/**
	 * Layout left line
	 */
	private void layoutLeftLine() {
		// Grab presentations
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		// Left line is fixed in place
		leftLine.setVisible(true);
		leftLine.setMovable(false);

		// Left line
		Point2[] points = leftLine.getPoints();
		// Runs from the location across the breadth. For location (100,50) and breadth 200,
		// horizontal gives (100,50)-(100,250) and vertical gives (100,50)-(300,50).
		if (presentation.isHorizontal()) {
			points[0].setLocation(point.x, point.y);
			points[1].setLocation(point.x, point.y + presentation.getBreadth());
		} else {
			points[0].setLocation(point.x, point.y);
			points[1].setLocation(point.x + presentation.getBreadth(), point.y);
		}

		leftLine.setPoints(points);
		leftLine.setActive(false);

		applyLineVisibility(presentation, leftLine);
	}

	/**
	 * Layout divider line
	 */
	private void layoutDividerLine() {
		// Grab presentations
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		// Divider line separates the title area
		dividerLine.setVisible(true);
		dividerLine.setMovable(false);

		// Divider line
		Point2[] points = dividerLine.getPoints();
		// The divider follows whichever is larger, the label area or the header. For label area
		// 40, header 30 and a horizontal partition at (100,50), it is drawn at x=140.
		double bufferLen = Math.max(presentation.getLabelAreaSize(), presentation.getHeaderSize());
		if (presentation.isHorizontal()) {
			points[0].setLocation(point.x + bufferLen, point.y);
			points[1].setLocation(point.x + bufferLen, point.y
					+ presentation.getBreadth());
		} else {
			points[0].setLocation(point.x, point.y + bufferLen);
			points[1].setLocation(point.x + presentation.getBreadth(), point.y
					+ bufferLen);
		}

		dividerLine.setPoints(points);
		dividerLine.setActive(false);

		applyLineVisibility(presentation, dividerLine);
	}

	/**
	 * Method to layout bottom line
	 */
	private void layoutBottomLine() {
		// Get presentation
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		// Bottom line will always be visible for resizing
		bottomLine.setVisible(true);
		bottomLine.setMovable(true);

		Point2[] points = bottomLine.getPoints();
		// Closing edge at location plus length. For length 500 and a horizontal partition at
		// (100,50), it is drawn at x=600.
		if (presentation.isHorizontal()) {
			points[0].setLocation(point.x + presentation.getLength(), point.y);
			points[1]
					.setLocation(point.x + presentation.getLength(), point.y
							+ presentation.getBreadth());
		} else {
			points[0]
					.setLocation(point.x, point.y + presentation.getLength());
			points[1].setLocation(point.x + presentation.getBreadth(), point.y
					+ presentation.getLength());
		}
		bottomLine.setPoints(points);

		applyLineVisibility(presentation, bottomLine);
	}

	/**
	 * Method to layout right line
	 */
	private void layoutRightLine() {
		// Get presentation
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		// Right line will always be visible for resizing
		rightLine.setVisible(true);
		rightLine.setMovable(true);

		Point2[] points = rightLine.getPoints();
		// Far side at location plus breadth, running the full length of the partition.
		if (presentation.isHorizontal()) {
			points[0].setLocation(point.x, point.y + presentation.getBreadth());
			points[1]
					.setLocation(point.x + presentation.getLength(), point.y
							+ presentation.getBreadth());
		} else {
			points[0]
					.setLocation(point.x + presentation.getBreadth(), point.y);
			points[1].setLocation(point.x + presentation.getBreadth(), point.y
					+ presentation.getLength());
		}
		rightLine.setPoints(points);

		rightLine.setActive(true);

		// Depends on layoutFrame having already set frame's active state, which is why
		// layoutFigures lays out the frame before this line. layoutBottomLine runs afterwards and
		// sets the bottom line movable again.
		if (label.isActive() || frame.isActive()) {
			rightLine.setSelected(true);
			bottomLine.setActive(true);
			bottomLine.setSelected(true);
			bottomLine.setMovable(true);
		} else {
			rightLine.setSelected(false);
			bottomLine.setSelected(false);
			bottomLine.setActive(false);
			bottomLine.setMovable(false);
		}

		rightLine.setMovable(true);

		applyLineVisibility(presentation, rightLine);
	}

	/**
	 * Method to layout upper line
	 */
	private void layoutTopLine() {
		// Grab presentation
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		// Upper line is visible but not movable
		topLine.setVisible(true);
		topLine.setMovable(false);

		Point2[] points = topLine.getPoints();
		points[0].setLocation(point.x, point.y);
		if (presentation.isHorizontal()) {
			points[1]
					.setLocation(point.x + presentation.getLength(), point.y);
		} else {
			points[1]
					.setLocation(point.x, point.y + presentation.getLength());
		}
		topLine.setPoints(points);

		topLine.setActive(false);

		applyLineVisibility(presentation, topLine);
	}

	/**
	 * Apply line's visibility
	 * 
	 * @param presentation activity node presentation
	 * @param line line figure
	 */
	private void applyLineVisibility(ActivityPartitionPresentation presentation,
			ArrowFigure line) {
		// Hide lateral lines
		if (presentation.isHidden()) {
			// Only ever hides. Each layout method sets its line visible first, and that reset is
			// what shows the line again after the partition is unhidden.
			line.setVisible(false);
		}
	}

	/**
	 * Configure label (special activity node case)
	 */
	@Override
	protected void configureLabel(PresentationModel presentationModel, final int i,
			String labelString, String title, BindingLabelFigure label) {
		ActivityPartitionPresentation presentation = this.getPresentation();
		Point2 point = presentation.getLocation();

		if (presentation.isHorizontal()) {
			// Reset visibility
			label.setVisible(true);

			// Set the figure attributes
			String format = String.format("\u00ab%s\u00bb", labelString);
			// The title is wrapped in guillemets, as «name».
			label.setTitle(format);
			label.setText(title);

			// Set the label font
			label.setFont(this.getNameFigure().getFont());

			// Set the label position
			double lWidth = presentation.getLabelAreaSize() - 2 * PADDING;
			double lHeight = presentation.getBreadth() - 2 * PADDING;

			double xPos = point.x;
			double yPos = point.y + PADDING + lHeight;

			// Translation follows the zoom only when the scale is positive. A zero scale uses
			// unscaled coordinates.
			if (ZoomState.scale > 0.0) {
				frameTransform.translate(xPos * ZoomState.scale, yPos
						* ZoomState.scale);
			} else {
				frameTransform.translate(xPos, yPos);
			}
			frameTransform.rotate(-Math.PI / 2);

			// Width and height are passed swapped because the rectangle is drawn rotated by -π/2.
			label.setBounds(xPos, yPos, lHeight, lWidth);

			// Set active
			label.setActive(false);
		} else {
			super.configureLabel(presentationModel, i, labelString, title, label);
		}
	}

	@Override
	protected void setupChildren(EObject element) {
		super.setupChildren(element);

		ActivityPartitionPresentation presentation = this.getPresentation();
		// A hidden partition hides every child figure after the base class has set them up.
		if (presentation.isHidden()) {
			Iterator<ChildFigure> i = this.children.iterator();
			while (i.hasNext()) {
				i.next().setVisible(false);
			}
		}
	}

	protected double getTitleOffset() {
		Point2 point = this.getNameFigure().getLocation();
		// The title sits iconOffset (2) below the origin of the name figure.
		return point.y + iconOffset;
	}

	protected boolean acceptsStereotype(Stereotype stereotype) {
		// Partitions never accept stereotypes.
		return false;
	}

	/**
	 * Layout sides line
	 */
	private void layoutFrame() {
		// Grab presentation
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		frame.setVisible(true);
		frame.setMovable(true);

		// The header spans the breadth and is headerSize deep, along x when horizontal and along y
		// when vertical.
		if (presentation.isHorizontal()) {
			double width = presentation.getHeaderSize();
			frame.setBounds(point.x, point.y, width, presentation.getBreadth());
			frame.setActive(true);
		} else {
			double width = presentation.getHeaderSize();
			frame.setBounds(point.x, point.y, presentation.getBreadth(), width);
			frame.setActive(true);
		}

		// Runs after the visible and movable flags are set above, so hiding always wins.
		if (presentation.isHidden()) {
			frame.setVisible(false);
			frame.setMovable(false);
		}
	}

	/**
	 * Layout area figure
	 */
	private void layoutLabel() {
		// Get presentation
		ActivityPartitionPresentation presentation = this.getPresentation();

		Point2 point = presentation.getLocation();

		label.setTitle(presentation.getLabel());
		String text = presentation.getName();
		Element element = presentation.getPartition().getRepresents();

		if (element instanceof NamedElement) {
			text += " : " + ((NamedElement) element).getName();
		}

		label.setText(text);

		// Set the label font
		label.setFont(presentation.getFont());

		double lWidth = 0;
		double lHeight = 0;
		double xPos = 0;
		double yPos = 0;

		if (presentation.isHorizontal()) {
			lWidth = presentation.getLabelAreaSize() - 2 * PADDING;
			lHeight = presentation.getBreadth() - 2 * PADDING;

			yPos = point.y + PADDING + lHeight;
			// With children present, the label moves past the stereotype row plus iconOffset
			// instead of PADDING.
			if (children.size() != 0) {
				xPos = point.x + presentation.getStereotypeHeight() + iconOffset;
			} else {
				xPos = point.x + PADDING;
			}

			if (ZoomState.scale > 0.0) {
				labelTransform.translate(xPos * ZoomState.scale, yPos
						* ZoomState.scale);
			} else {
				labelTransform.translate(xPos, yPos);
			}
			// Each layout sets labelTransform's point and angle anew.
			labelTransform.rotate(-Math.PI / 2);
			label.setBounds(xPos, yPos, lHeight, lWidth);
			// The stereotypes fill the column the label was moved past.
			for (BindingLabelFigure stereotype : stereotypeLabels) {
				configureLabel((PresentationModel) getModel(), 0, String.join(", ", presentation
						.getLabelMap().keySet()), stereotype.getText(), stereotype);
			}
			setStereotypeAlignment(label.getAlignment(), label.getVerticalAlignment());
		} else {
			xPos = point.x + PADDING;
			if (children.size() != 0) {
				yPos = point.y + presentation.getStereotypeHeight() + iconOffset;
			} else {
				yPos = point.y + PADDING;
			}

			// Get label real width
			double realLabelWidth = TextMetrics.getWidth(this
					.getPresentation().getFont(), this.getPresentation()
					.getLabel());

			// Get label width
			lWidth = presentation.getLabelAreaSize() - 2 * PADDING;

			labelTransform.translate(xPos, yPos);
			labelTransform.rotate(0);
			positionLabel(presentation, xPos, yPos, realLabelWidth, lWidth);
			// The stereotypes fill the row the label was moved below.
			stackStereotypes(label.getX(), label.getY(), label.getWidth());
		}

		// Shown again once the partition is unhidden; hiding wins below.
		label.setVisible(true);
		if (presentation.isHidden()) {
			label.setVisible(false);
		} else if (presentation.isWordWrap()) {
			label.setWrapped(true);
		} else {
			label.setWrapped(false);
		}
	}

	private void setupLabel(ActivityPartitionPresentation presentation) {
		label.setEditMode(true);
	}

	/**
	 * Position label on activity nodes
	 * 
	 * @param presentation partition presentation
	 * @param xPos x position
	 * @param yPos y position
	 * @param labelWidth label width
	 * @param labelHeight label height
	 */
	private void positionLabel(ActivityPartitionPresentation presentation,
			double xPos, double yPos, double labelWidth, double labelHeight) {
		// Label will be appended to current node
		if ((presentation.getLocation().getX() + presentation.getWidth()) < (50
				+ xPos + labelWidth)
				&& (presentation.getWidth() < labelWidth)) {
			// Left-aligned only when the partition is both narrower than the label and its right
			// edge falls short of xPos+labelWidth+50.
			label.setBounds(xPos, yPos, labelWidth, labelHeight);
		} else {
			// Otherwise centred with a PADDING shift. For width 200 and label width 80, the offset
			// is (120/2)-10 = 50.
			label
					.setBounds(
							xPos
									+ (((presentation.getWidth() - labelWidth) / 2) - PADDING),
							yPos, labelWidth, labelHeight);
		}
	}

	/**
	 * The figure that shows the partition's name is its label.
	 */
	@Override
	public BindingLabelFigure getNameFigure() {
		return label;
	}

	public ActivityPartitionPresentation getPresentation() {
		PresentationModel model = (PresentationModel) getModel();
		return (ActivityPartitionPresentation) model.getPresentation();
	}

	/**
	 * Update icons
	 */
	private void updateIcons() {
		if (icon != null) {
			this.removeChild(icon);
		}

		if (iconHolder != null) {
			this.removeChild(iconHolder);
		}

		PresentationModel model = (PresentationModel) getModel();
		ActivityPartitionPresentation presentation = (ActivityPartitionPresentation) model
				.getPresentation();

		// Icons appear only when hyperlinks exist and the "hyperlink.diagram_icon_visibility"
		// preference is on.
		List hyperlinkedElements = ExtensionUtil
				.getHyperlinks(presentation);

		boolean showExtension = PreferenceStore
				.instance
				.getBoolean("hyperlink.diagram_icon_visibility");

		// If node has hyperlinks
		if (hyperlinkedElements.size() > 0 && showExtension) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider
					.getHyperlinkIcon());
			icon = new IconFigure(iconHandle);
			addChild(icon);

			iconHolder = new BadgeFigure();
			addChild(iconHolder);
		}
	}

	/**
	 * Layout icons
	 */
	private void layoutIcons() {
		PresentationModel model = (PresentationModel) getModel();
		ActivityPartitionPresentation presentation = (ActivityPartitionPresentation) model
				.getPresentation();

		// Nothing to place unless both icon figures exist.
		if (icon == null || iconHolder == null) {
			return;
		}

		// Place icon at the top corner
		if (presentation.isHorizontal()) {
			// A horizontal partition puts the 16 px icon 8 px in from its top-left corner. A
			// vertical one puts it 24 px in from the right edge, which is 16 px of icon plus an 8
			// px margin.
			icon.setLocation(presentation.getLocation().x + 8, presentation
					.getLocation().y
					+ 8);
			iconHolder.setLocation(presentation.getLocation().x + 8, presentation
					.getLocation().y
					+ 8);
		} else {
			icon.setLocation(presentation.getLocation().x
					+ presentation.getWidth() - 24, presentation
					.getLocation().y
					+ 8);
			iconHolder.setLocation(presentation.getLocation().x
					+ presentation.getWidth() - 24, presentation
					.getLocation().y
					+ 8);
		}
		icon.setWidth(16);
		icon.setHeight(16);
		icon.setFlags(512);

		iconHolder.setWidth(16);
		iconHolder.setHeight(16);
		iconHolder.setOpacity(0);
		iconHolder.setFlags(512);
		iconHolder.setMovable(true);
		iconHolder.setActive(true);
		iconHolder.setModel(getModel());
	}

	/**
	 * Set icon depth
	 * 
	 * @param depth depth value
	 */
	protected void setIconDepth(int depth) {
		if (icon == null || iconHolder == null) {
			return;
		}

		icon.setDepth(depth);
		iconHolder.setDepth(depth);
	}

	/**
	 * Perform real drawing
	 */
	@Override
	public void drawFigure(CanvasContext context, DrawTarget model,
			DrawOptions options) {
		// Get presentation object
		PresentationModel pModel = (PresentationModel) getModel();
		ActivityPartitionPresentation presentation = (ActivityPartitionPresentation) pModel
				.getPresentation();

		/*
		 * Check whether this figure is ConnectorFigure If it is, set right
		 * position as anchor
		 */
		ElementRef eRef = (ElementRef) model;
		if (eRef.getFigure() instanceof ConnectorFigure) {
			ConnectorFigure connector = (ConnectorFigure) eRef.getFigure();
			if (presentation.isHorizontal()) {
				// While this draw runs, a connector attached to a horizontal partition anchors at
				// the label position.
				connector.setAnchor(new Point2(label.getX(), label.getY()));
			} else {
				connector.setAnchor(null);
			}
		}

		super.drawFigure(context, model, options);

		// The anchor is cleared after drawing so it does not carry over into other draws of that
		// connector.
		if (eRef.getFigure() instanceof ConnectorFigure) {
			// Remove record
			((ConnectorFigure) eRef.getFigure()).setAnchor(null);
		}
	}
}
