package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.NotePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

/**
 * This class is the view for the Note Presentation.
 *
 */
public class NoteView extends NodeView {
	protected static final double LEFT_PADDING = 2.0;
	protected static final double TOP_PADDING = 2.0;
	protected static final double RIGHT_PADDING = 2.0;
	protected static final double BOTTOM_PADDING = 2.0;
	protected static final double GAP = 2.0;
	protected static final double HEADER_HEIGHT = 15.0;
	protected static final double TEXT_INSET = 10.0;

	protected BoxFrame boxFrame;
	protected BadgeFigure boundsView;

	private static final byte FILL_MODE = 1;
	private static final byte SHAPE_MODE = 2;
	private static final byte ALIGN_MODE = 2;
	private static final byte SIZE_MODE = 7;
	private static final byte DRAW_MODE = 2;

	public NoteView(NotePresentation model) {
		super(model, false, false);
	}

	/**
	 * Set the highlight state of the Note and its components by passing
	 * the boolean value corresponding to the state to the setHighlighted()
	 * methods of the label and the boundsView
	 * @param flag Flag for the highlight state
	 */
	@Override
	public void setHighlighted(boolean flag) {
		// Unselectable notes and unchanged states return early, so child highlights are set only
		// on a real change.
		if (!isSelectable())
			return;
		if (isHighlighted() == flag)
			return;
		super.setHighlighted(flag);
		if (label != null) {
			label.setHighlighted(flag);
		}
		if (boundsView != null) {
			boundsView.setHighlighted(flag);
		}
		setIconsHighlighted(flag);
	}

	/**
	 * Updates visibility, depth and layout of the Note
	 */
	@Override
	public void update() {
		boolean flag = getPresentation().isVisible();
		if (isVisible() != flag) {
			setVisible(flag);
			// Keep the focus state in sync with visibility
			if (isFocused() != flag) {
				setFocused(flag);
			}
		}
		if (!flag) {
			return;
		}

		// Depth is set first, and syncDepth runs only after initViews has created the box frame,
		// label and bounds view it uses.
		setDepth(presentation.getDepth());
		// This runs on every update. The bounds view and label are reused, but the box frame is
		// rebuilt each time.
		initViews();
		syncDepth();
		updateHandles();
		layoutContent();
		updateTools();
		updateIconModel();
		refreshIconNodes();
	}

	/**
	 * Updates the view when the model changes
	 * @param notifier Notifier
	 * @param feature Object
	 */
	@Override
	public void handleNotification(Notifier notifier, Object feature) {
		PresentationModel pearlModel = (PresentationModel) getModel();
		if (!pearlModel.getPresentation().isValid()) {
			return;
		}
		update();
	}

	/**
	 * Method that sets the depth of the Box Frame, boundsView, label
	 * components based on the main Note View's depth
	 */
	public void syncDepth() {
		// Depth steps down from the frame to the label, the bounds view and then the handles: d,
		// d-1, d-2, d-3. Mode tools also use d-3.
		boxFrame.setDepth(getDepth());
		label.setDepth(getDepth() - 1);
		boundsView.setDepth(getDepth() - 2);
		setHandleDepth(getDepth() - 3);
		setIconDepth(this.getDepth());
		setImageDepth(this.getDepth());
	}

	/**
	 * Creates the components of the view and applies their settings
	 */
	@Override
	protected void initViews() {
		// The bounds view must exist before createBoxFrame registers the box frame as its
		// listener. refreshLayers and refreshLayerOrder then need all three parts.
		createBoundsView();
		initDisplay();
		createLabelView();
		createBoxFrame();
		refreshIcons();
		refreshLayerOrder();
		refreshLayers();
	}

	/**
   * Creates the Rectangle boundsView
	 */
	private void createBoundsView() {
		PresentationModel pearlModel = (PresentationModel) getModel();
		if (boundsView == null) {
			boundsView = new BadgeFigure();
			boundsView.setFlags(0 | 4 | 1);
			boundsView.setModel(pearlModel);
			boundsView.setFilled(false);
			boundsView.setOpacity(0.0f);
			boundsView.addListener(boundsView);
			boundsView.addListener(this);
			addHandle(boundsView);
			addChild(boundsView);
		}
	}

	/**
	 * Creates the Label part of the Note
	 */
	private void createLabelView() {
		PresentationModel pearlModel = (PresentationModel) getModel();
		NotePresentation pearlNote = (NotePresentation) pearlModel.getPresentation();
		if (label == null) {
			label = DiagramFactory.getInstance().createLabel(pearlModel);
			label.setFlags(0 | 0x40);
			label.setWrapped(true);
			label.setModel(pearlModel);
			label.setAlignment(BindingLabelFigure.ALIGN_CENTER);
			label.setOpacity(0.0f);
			label
					.setFont(pearlNote.getFont());
			label.setOpacity(100);
			label.setUnderlined(false);
			label.addListener(this);
			addChild(label);
		}
	}

	/**
	 * Creates the Box Frame for the Note, replacing an existing one.
	 */
	private void createBoxFrame() {
		// Any previous frame is removed from the children before a new one is added, so only one
		// frame is ever a child.
		if (boxFrame != null) {
			boundsView.removeListener(boxFrame);
			removeChild(boxFrame);
			boxFrame = null;
		}
		PresentationModel pearlModel = (PresentationModel) getModel();
		if (boxFrame == null) {
			boxFrame = new BoxFrame();
			boxFrame.setModel(pearlModel);
			boxFrame.setLineWidth(1);
			boxFrame.setAlignment(1);
			boxFrame.setFilled(true);
			boundsView.addListener(boxFrame);
			addChild(boxFrame);
		}
	}

	/**
	 * Applies the style settings of the presentation to the components
	 * of the View (boundsView, label, boxFrame) using the ViewStyles class
	 */
	@Override
	public void refreshLayers() {
		NotePresentation presentation = (NotePresentation) ((PresentationModel) getModel()).getPresentation();
		boundsView.setBorderStyle(2);
		label.setLineStyle((byte) 2);
		label.setBorderStyle(2);
		label.setTextColor(ViewStyles.getTextColor(presentation));
		boxFrame.setLineStyle((byte) 2);
		boxFrame.setFillStyle(SIZE_MODE);
		boxFrame.setFillColor(ViewStyles.getFillColor(presentation));
		setHandleStyle(SHAPE_MODE, ALIGN_MODE);
	}

	/**
	 * Updates the colors of the box frame when a child figure changes
	 * @param childFigure
	 */
	protected void childChanged(ChildFigure childFigure) {
		// This can be called before createBoxFrame has run, so a missing frame is skipped.
		if (boxFrame == null)
			return;
		boxFrame.setBackground(getFillColor());
		boxFrame.setForeground(getLineColor());
	}

	/**
	 * Sets the layers of the different components of the View
	 */
	@Override
	public void refreshLayerOrder() {
		boundsView.setLayer((byte) 1);
		boxFrame.setLayer(SHAPE_MODE);
		setLayer((byte) 1);
	}

	/**
	 * This method layout the shape of the note
	 */
	public void layoutContent() {
		NotePresentation pearlNote = (NotePresentation) ((PresentationModel) getModel()).getPresentation();
		Point2 point = pearlNote.getLocation();
		double width = pearlNote.getWidth();
		double height = pearlNote.getHeight();

		boxFrame.setBounds(point.x, point.y, width, height);
		boundsView.setLocation(point.x, point.y);
		boundsView.setWidth(width);
		boundsView.setHeight(height);

		// The Label has a small gap on all four sides and
		// also an extra inset on the right side
		label.setText(pearlNote.getLabel());
		label.setTextStyle(pearlNote.getTextStyle());
		label.setFont(pearlNote.getFont());
		// For example, width 100, height 60 and top margin 5 give a label at (x+2, y+7) of size 86
		// x 51.
		label.setBounds(point.x + LEFT_PADDING, point.y
				+ TOP_PADDING + pearlNote.getTopMargin(), width
				- LEFT_PADDING - RIGHT_PADDING - TEXT_INSET, height
				- TOP_PADDING - BOTTOM_PADDING - pearlNote.getTopMargin());

	}

	/**
	 * Does nothing.
	 */
	public void noOp() {

	}

	/**
	 * Follows the highlight state of the selection
	 * @param event SelectionEvent
	 */
	@Override
	public void onSelectionChanged(SelectionEvent event) {

		// Highlight is passed on only when it differs from the current state.
		boolean highlighted = event.isHighlighted();
		if (isHighlighted() != highlighted) {
			setHighlighted(highlighted);
		}
	}

	@Override
	protected void updateTools() {
		ensureModeTool();
		refreshModeTool();
		setToolDepth(getDepth() - 3);			
	}
	
	private ActivityNodeBadge createModeTool;

	/**
	 * Called on every update; the tool is created once but registered each time.
	 */
	private void ensureModeTool() {
		addModeTool();
	}

	private void addModeTool() {
		if (createModeTool == null) {
			IconHandle icon = new IconHandle(
					(ImageIcon) IconProvider.getNoteAnchorIcon());
			createModeTool = new ActivityNodeBadge(icon,
					"SetMode%CreateNoteAnchorMode", 1);
			createModeTool.setActive(true);
			createModeTool.setIndex(0);
		}
		registerTool(createModeTool);
	}

	private void refreshModeTool() {
		if (createModeTool != null) {
			Point2 pos = getModeToolLocation();
			// With no location the tool is removed and cleared, so the next update creates a new
			// one.
			if (pos == null) {
				removeTool(createModeTool);
				createModeTool = null;
			} else {
				showTool(createModeTool);
				createModeTool.setLocation(pos);
			}
		}
	}

	/**
	 * Method returns the Point coordinate where the note anchor tool
	 * must be placed, or null if there is none
	 * @return Point2 coordinates where the tool has to be placed
	 */
	private Point2 getModeToolLocation() {
		PresentationModel pearlModel = (PresentationModel) getModel();
		NotePresentation pearlNote = (NotePresentation) pearlModel.getPresentation();
		return LabelPlacement.rectLabelPosition(pearlNote, createModeTool);
	}

    /**
     * Runs the inherited setup and enables auto resizing
     */
    @Override
    protected void initDisplay(){
    	super.initDisplay();
    	// Auto resizing is switched on after the inherited display setup.
    	this.setAutoResize(true);
    }
}
