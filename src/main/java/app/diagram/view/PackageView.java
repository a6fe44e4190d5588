package app.diagram.view;

import java.awt.Font;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.PackagePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.FontResolver;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

/**
 * PackageView
 */
public class PackageView extends NodeView implements PartFigureContract {

	/**
	 * Short notation insets the name label by this gap on each side. For example, a package 200
	 * wide gets a label 180 wide that starts 10 px in.
	 */
	protected static final int LABEL_GAP = 10;
	protected static final double TITLE_HEIGHT = 15.0d;
	protected static final double NAME_WIDTH_RATIO = 0.4;

	protected BadgeFigure frame;
	protected BadgeFigure tabFrame;
	protected BadgeFigure bodyFrame;
	protected BadgeFigure nestedFrame;

	protected static final byte MARGIN_TOP = 2;
	protected static final byte MARGIN_BOTTOM = 2;
	protected static final byte DROP_DOWN_OFFSET = 7;
	protected static final byte BORDER_WIDTH = 2;

	private ToolButton dropDownButton;

	/**
	 * Static, so one array is shared by every PackageView, and setSharedArgs replaces it for all
	 * of them.
	 */
	private static Object[] sharedArgs;

	/**
	 * Instantiates a new PackageView.
	 *
	 * @param presentation
	 *            the presentation
	 */
	public PackageView(PackagePresentation presentation) {
		super(presentation);
	}

	/**
	 * Marks only the outer frame, then rebuilds the whole view.
	 */
	@Override
	public void setSelected(boolean flag){
		frame.setSelected(flag);
		update();
	}

	@Override
	public void update() {
		// Depth is set first because initViews ends in layoutChildren, which derives every child
		// depth from getDepth().
		setDepth(((PackagePresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());

		initViews();

		// in display mode 2 with a presentation object the package frames are hidden
		if (presentation.getNotation() == 2 && hasPresentationObject()) {
			layoutAll();
		} else {
			removeChildView();
			removeBaseView();
			layoutFrames();
		}

		updateTools();
		updateIconModel();
		refreshIconNodes();
	}

	@Override
	protected void layoutAll() {
		setFrameVisible(nestedFrame, false);
		setFrameVisible(frame, false);
		setFrameVisible(tabFrame, false);
		setFrameVisible(bodyFrame, false);

		setChildHandlesVisible(false);
		setTabHandlesVisible(false);

		super.layoutAll();
	}

	/**
	 * Sets whether the specified frame is visible and corresponding handle is visible
	 *
	 * @param frame
	 *            the frame
	 * @param newVisible
	 *            true if visible
	 */
	protected void setFrameVisible(ChildFigure frame, boolean newVisible) {
		// Null is accepted because nestedFrame only exists once the package has nested elements.
		if (frame == null) {
			return;
		}

		// Does nothing when the frame is already in that state, so a repeated call leaves its
		// selection untouched.
		if (frame.isVisible() == newVisible) {
			return;
		}

		frame.setVisible(newVisible);
		frame.setPaintable(newVisible);
		frame.setPickable(newVisible);
		// Hiding a frame deselects it; a frame shown again takes the package's selection, which
		// the outer frame holds.
		frame.setSelected(newVisible && this.frame.isSelected());
	}

	@Override
	public void handleNotification(Notifier source, Object feature) {
		// Invalid presentations are skipped instead of being laid out.
		if (!((PackagePresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
			return;
		}

		update();
	}

	/**
	 * Assigns the drawing depths of the name label and the frames.
	 */
	public void layoutChildren() {
		// Depths are relative to the view depth. For example, at depth 10 the label and
		// attachments get 8, the frame, body and nested frame get 9, and the tab frame and icons
		// get 10.
		int depth = getDepth();
		nameLabel.setDepth(depth - 2);
		setAttachmentDepth(depth - 2);

		// ----- figures -----
		frame.setDepth(depth - 1);
		bodyFrame.setDepth(depth - 1);
		tabFrame.setDepth(depth);
		setNestedDepth(depth - 1);

		setIconDepth(depth);
		setImageDepth(depth);
	}

	private void setNestedDepth(int depth) {
		if (nestedFrame != null) {
			nestedFrame.setDepth(depth);
		}
	}

	/**
	 * Adds the figures to the pane and resize them
	 */
	@Override
	public void initViews() {
		// create
		createFrame();
		// The frame has to exist first, because tab, body and label creation each register an
		// exclusion on it.
		createTabFrame();
		createBodyFrame();
		createDescriptorFrame();
		// Created last because it excludes frame, tabFrame and bodyFrame, which must already
		// exist.
		createNestedFrame();
		showChildren();
		showTabs();
		refreshIcons();
		// layout
		applyStyle();
		refreshLayerOrder();
		layoutChildren();
	}

	@Override
	protected void showChildren() {
		super.showChildren();
		setChildHandlesVisible(true);
	}

	@Override
	protected void showTabs() {
		super.showTabs();
		setTabHandlesVisible(true);
	}

	/**
	 * Creates the nested frame
	 */
	protected void createNestedFrame() {
		PresentationModel model = (PresentationModel) getModel();

		// Created only once, and only while nested elements exist; otherwise nestedFrame stays
		// null and callers must check it.
		if (!((PackagePresentation) model.getPresentation()).getChildren().isEmpty() && nestedFrame == null) {
			int property = 0 | 4 | 1;
			nestedFrame = new BadgeFigure();
			nestedFrame.setFlags(property);
			nestedFrame.setOpaque(false);
			nestedFrame.setOpacity(0.0F);
			nestedFrame.setModel(model);
			nestedFrame.setDepth(-1);
			nestedFrame.addListener(frame);
			nestedFrame.addListener(tabFrame);
			nestedFrame.addListener(bodyFrame);
			addChild(nestedFrame);
		}
	}

	/**
	 * Creates the descriptor frame
	 */
	protected void createDescriptorFrame() {
		PresentationModel model = (PresentationModel) getModel();
		if (nameLabel == null) {
			nameLabel = DiagramFactory.getInstance().createLabel();
			labelFigure = nameLabel;
			nameLabel.setAlignment((byte) 1);
			nameLabel.setModel(model);
			nameLabel.setDepth(-3);
			nameLabel.setOpacity(0.0F);
			int property = 0 | 0x40 | 0x80;
			nameLabel.setFlags(property);
			frame.addListener(nameLabel);
			addChild(nameLabel);
		}
	}

	/**
	 * Creates the body frame
	 */
	protected void createBodyFrame() {
		PresentationModel model = (PresentationModel) getModel();

		if (bodyFrame == null) {
			bodyFrame = new BadgeFigure();
			bodyFrame.setModel(model);
			bodyFrame.setOpaque(true);
			bodyFrame.setLayer(2);
			bodyFrame.setDepth(-2);
			frame.addListener(bodyFrame);
			addChild(bodyFrame);
		}
	}

	/**
	 * Creates the tab frame
	 */
	protected void createTabFrame() {
		PresentationModel model = (PresentationModel) getModel();

		if (tabFrame == null) {
			tabFrame = new BadgeFigure();
			tabFrame.setModel(model);
			tabFrame.setOpaque(true);
			tabFrame.setDepth(-1);
			tabFrame.setLayer(2);
			frame.addListener(tabFrame);
			addChild(tabFrame);
		}
	}

	/**
	 * Creates the frame
	 */
	protected void createFrame() {
		PresentationModel model = (PresentationModel) getModel();

		// Each create method checks for null because update() runs initViews on every
		// notification.
		if (frame == null) {
			int property = 0 | 4 | 1;
			frame = new BadgeFigure();
			frame.setFlags(property);
			frame.setOpaque(false);
			frame.setOpacity(0.0F);
			frame.setModel(model);
			frame.setDepth(-1);
			frame.setLayer(0);
			frame.addListener(frame);
			frame.addListener(this);
			addChild(frame);
		}
	}

	/**
	 * Applies the styles of the label and the frames.
	 */
	@Override
	public void applyStyle() {
		PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel()).getPresentation();
		WidgetStyle style;

		// Without a label style, the label falls back to fill 2.
		style = ViewStyles.getStyle(model);
		if (style != null) {
			nameLabel.setTextStyle(style);
		} else {
			nameLabel.setFillStyle((byte) 2);
		}
		nameLabel.setBorderStyle((byte) 2);

		bodyFrame.setStyle((byte) 7);
		bodyFrame.setWidgetStyle(ViewStyles.getStyle(model));
		bodyFrame.setFillStyle((byte) 2);

		tabFrame.setStyle((byte) 7);
		tabFrame.setWidgetStyle(ViewStyles.getStyle(model));
		tabFrame.setFillStyle((byte) 2);

		frame.setBorderStyle((byte) 2);

		setLabelStyles((byte) 2, (byte) 2);
	}

	/**
	 * Refreshes the layer order.
	 */
	@Override
	public void refreshLayerOrder() {
		nameLabel.setLayer((byte) 1);
		tabFrame.setLayer((byte) 2);
		bodyFrame.setLayer((byte) 2);
		frame.setLayer((byte) 1);
		setDescriptorOrder((byte) 1);
	}

	/**
	 * Updates all of the frames.
	 */
	public void layoutFrames() {
		// The tab frame is placed before the body frame and the name label, which read its width
		// and height.
		updateFrame();
		updateTabFrame();
		updateBodyFrame();
		updateStereotypeLabels();
		layoutTaggedValues();
		updateNameLabel();

		updateNestedFrame();

		applyStyle();
	}

	@Override
	protected double computeLeftOffset(String text) {
		PackagePresentation model = (PackagePresentation) getPresentation();
		if (!model.isShortNotation()) {
			// In long notation, text starts 2 px inside the left edge of the package.
			return model.getLocation().getX() + 2;
		}
		return super.computeLeftOffset(text);
	}

	/**
	 * Lays the stereotype labels out in the rows above the name that {@link #updateNameLabel}
	 * leaves in the tab, one a row, at the places the row hooks give.
	 */
	@Override
	protected void layoutStereotypes() {
		double height = ((PackagePresentation) getPresentation()).getLineHeight();
		for (int row = 0; row < stereotypeLabels.size(); row++) {
			BindingLabelFigure label = stereotypeLabels.get(row);
			String text = label.getText();
			label.setBounds(computeLeftOffset(text), computeRowY(text, row), computeRightWidth(text), height);
			label.setVisible(true);
		}
	}

	protected double computeRowY(String text, int row) {
		PackagePresentation model = (PackagePresentation) getPresentation();
		// Short-notation rows start below the 20 px band from computeTopY. For example, y 100, row
		// 2 and row height 16 give 152, against 132 in long notation.
		if (model.isShortNotation()) {
			return computeTopY() + row * model.getLineHeight();
		}
		return model.getLocation().getY() + row * model.getLineHeight();
	}

	@Override
	protected double computeRightWidth(String text) {
		if (!((PackagePresentation) getPresentation()).isShortNotation()) {
			// In long notation, text fits inside the tab with 2 px clear on each side.
			return tabFrame.getWidth() - 4;
		}
		return super.computeRightWidth(text);
	}

	/**
	 * Updates the nested frame
	 */
	private void updateNestedFrame() {
		if (nestedFrame != null) {
			PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
					.getPresentation();
			Point2 location = model.getLocation();

			double width = model.getWidth();
			// Covers the header plus one row, and 20 px more in short notation. For example,
			// header 30 and row 16 give 46, or 66 in short notation.
			double height = model.getHeaderHeight() + model.getLineHeight();
			if (model.isShortNotation()) {
				height += 20.0;
			}

			// Shown only while the package has nested elements.
			boolean nested = !model.getChildren().isEmpty();
			nestedFrame.setVisible(nested);
			nestedFrame.setPaintable(nested);
			nestedFrame.setBounds(location.x, location.y, width, height);
			nestedFrame.setPickable(nested);
		}
	}

	/**
	 * Update name label
	 */
	private void updateNameLabel() {
		final PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
				.getPresentation();
		Point2 point = model.getLocation();

		nameLabel.setText(model.getLabel());
		nameLabel.setEditText(model.getName());

		final PreferenceStore store = PreferenceStore.instance;
		final Font font = FontResolver.resolveFont(model, store.getValue("basic.class.set_font_bold"));
		nameLabel.setFont(font);

		double x, y, w, h ;
		if(model.isShortNotation()){
			// In short notation, x is LABEL_GAP in from the left edge.
			x = point.x + LABEL_GAP;
			y = point.y + 20.0 + model.getHeaderHeight() + model
					.getNameOffset();
			w = model.getWidth() - LABEL_GAP * 2;
		}else{
			x = point.x + BORDER_WIDTH;
			y = point.y + model.getHeaderHeight() + model.getNameOffset();
			// Relies on updateTabFrame having sized tabFrame earlier in layoutFrames.
			w = tabFrame.getWidth() - 4;
		}
		h = model.getLineHeight();
 		Area area = new Area(x, y, w, h);
		nameLabel.setBounds(area);
	}

	/**
	 * Updates the body frame
	 */
	protected void updateBodyFrame() {
		PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
				.getPresentation();
		Point2 point = model.getLocation();

		setFrameVisible(bodyFrame, true);
		if(model.isShortNotation()){
			// In short notation, the body starts below the fixed 15 px title. For example, height
			// 120 leaves a body 105 high.
			bodyFrame.setLocation(point.x, point.y + TITLE_HEIGHT);
			bodyFrame.setWidth(model.getWidth());
			bodyFrame.setHeight(model.getHeight() - TITLE_HEIGHT);
		}else{
			// In long notation, the body starts below the tab, so updateTabFrame must run first.
			bodyFrame.setLocation(point.x, point.y + tabFrame.getHeight());
			bodyFrame.setWidth(model.getWidth());
			bodyFrame.setHeight(model.getHeight() - tabFrame.getHeight());
		}
	}

	/**
	 * Updates the tab frame
	 */
	protected void updateTabFrame() {
		PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
				.getPresentation();
		Point2 point = model.getLocation();

		setFrameVisible(tabFrame, true);
		tabFrame.setLocation(point.x, point.y);
		if(model.isShortNotation()){
			// For example, width 200 gives a tab 80 wide and 15 high.
			tabFrame.setWidth(model.getWidth() * NAME_WIDTH_RATIO);
			tabFrame.setHeight(TITLE_HEIGHT);
		}else{
			tabFrame.setWidth(model.getTabWidth());
			tabFrame.setHeight(model.getTabHeight());
		}
	}

	/**
	 * Updates the border frame
	 */
	protected void updateFrame() {
		PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
				.getPresentation();
		Point2 point = model.getLocation();

		// 枠
		if (!model.getChildren().isEmpty()) {
			// The frame is marked while the package has nested elements; without them it shows
			// the highlight set through setHighlighted.
			frame.setMarked(true);
		} else {
			frame.setMarked(isHighlighted());
		}
		frame.setVisible(true);
		frame.setPaintable(true);
		frame.setBounds(point.x, point.y, model.getWidth(), model.getHeight());
		frame.setPickable(true);
	}

	protected double computeTopY() {
		PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
				.getPresentation();

		// Always 20 px below the location, whatever the notation.
		return model.getLocation().y + 20.0;
	}

	protected double computeContentY() {
		PackagePresentation model = (PackagePresentation) getPresentation();
		if(model.isShortNotation()){
			return model.getLocation().y + 20.0;
		}
		return model.getLocation().getY();
	}

	@Override
	public Area getBounds() {
		PackagePresentation model = (PackagePresentation) ((PresentationModel) getModel())
		.getPresentation();
		Point2 point = model.getLocation();
		// The bounds leave out the header and the first row, plus 20 px in short notation. For
		// example, y 100, header 30, row 16 and height 200 give an area starting at 146 that is
		// 154 high.
		double y = model.getHeaderHeight()
				+ model.getLineHeight();
		if(model.isShortNotation()){
			y += 20.0;
		}
		Area bounds = new Area(point.x, point.y + y,
				model.getWidth(),
				model.getHeight() - y);
		return bounds;
	}

	/**
	 * Updates buttons
	 */
	@Override
	protected void updateTools() {
		// Creates the drop-down if it is missing, and adds it as a handle again on every update.
		updateDropDown();
		updateDropDownPosition();
		setHandleDepth(getDepth() - 2);
	}

	/**
	 * Updates the drop down
	 */
	private void updateDropDown() {
		createDropDown();
	}

	/**
	 * Creates the drop down
	 */
	private void createDropDown() {
		if (dropDownButton == null) {
			IconHandle icon = new IconHandle((ImageIcon) IconProvider.getContainmentIcon());
			dropDownButton = new ToolButton(
					icon,
					"SetMode%CreateContainmentMode",//$NON-NLS-1$
					1,
					"diagramview.button.package.drop_down_relation");
			dropDownButton.setFloating(true);
			dropDownButton.setAnchor(0);
		}
		registerTool(dropDownButton);
	}

	/**
	 * Updates the drop down position
	 */
	private void updateDropDownPosition() {
		if (dropDownButton != null) {
			Point2 p = computeDropDownPosition();
			// No position means no button: the handle is removed and the field cleared, so the
			// next update creates a new one.
			if (p == null) {
				removeTool(dropDownButton);
				dropDownButton = null;
			} else {
				showTool(dropDownButton);
				dropDownButton.setLocation(p);
			}
		}
	}

	/**
	 * Computes the drop down position
	 *
	 * @return Point2 if the position
	 */
	private Point2 computeDropDownPosition() {
		return LabelPlacement.labelPosition(
				(PackagePresentation) ((PresentationModel) getModel()).getPresentation(),
				dropDownButton);
	}

	/**
	 * Gets the shared args
	 *
	 * @return shared arguments
	 */
	protected Object[] getSharedArgs() {
		return sharedArgs;
	}

	/**
	 * Sets the shared args
	 *
	 * @param args
	 *            the args
	 */
	public static void setSharedArgs(Object[] args) {
		PackageView.sharedArgs = args;
	}

	/**
	 * Sets whether this figure is highlighted.
	 *
	 * @param highlight
	 *            true if highlighted
	 */
	@Override
	public void setHighlighted(boolean highlight) {
		// The view keeps the highlight; the frame shows it on the marked flag, which updateFrame
		// also sets from the nested elements.
		super.setHighlighted(highlight);
		frame.setMarked(highlight);
	}

	/**
	 * Gets whether this figure is highlighted.
	 *
	 * @return true if highlighted
	 */
	@Override
	public boolean isHighlighted() {
		return super.isHighlighted();
	}
}
