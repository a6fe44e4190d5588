/*
 * Draws a duration constraint as a relation line with a name label, built from the
 * DurationConstraintPresentation wrapped in this view's PresentationModel. initViews creates the
 * line views, creates the label only once, and then re-applies style and layer order. Update runs
 * from the constructor and from each notification on a valid presentation; it sets the depth, lays
 * out the children, initializes the relation and binds the label to the presentation's name label.
 * initHook gives each line end an offset of 15, and selection goes to the line figure only.
 */
package app.diagram.view;

import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.DurationConstraintPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * The Class DurationConstraintView.
 */
public class DurationConstraintView extends RelationEditor {

	private static final byte BORDER = 2;

	/**
	 * Constructor
	 *
	 * @param durationConstraintPresentation
	 *            a presentation
	 */
	public DurationConstraintView(
			DurationConstraintPresentation durationConstraintPresentation) {
		setModel(new PresentationModel(durationConstraintPresentation
				.getModelElement(), durationConstraintPresentation));
		// initViews runs here and again inside update; the null check in createDescriptorFrame
		// keeps a single label.
		initViews();
		update();
	}

	/**
	 * Creates the child figures and applies their styles.
	 */
	public void initViews() {
		createViews();
		createDescriptorFrame();
		applyStyle();
		refreshLayerOrder();
	}

	/**
	 * Creates the descriptor frame
	 */
	private void createDescriptorFrame() {
		if (nameLabel == null) {
			DurationConstraintPresentation dcp = getConstraintPresentation();
			int property = 0 | 0x40 | 4 | 0x40000000;

			// Plain label from the factory; its model pairs the model element with the
			// presentation's name label.
			nameLabel = (DiagramFactory.getInstance().createLabel());
			PresentationModel model = new PresentationModel(dcp.getModelElement(),
					dcp.getNameLabel());
			nameLabel.setModel(model);
			nameLabel.setFlags(property);
			nameLabel.setOpacity(0.0F);
			addChild(nameLabel);
		}
	}

	@Override
	protected void createViews() {
		super.createViews();
		// Flags are set on the line right after the base views create it and before the hook sets
		// its offsets.
		lineView.setFlags(257);
		initHook();
	}

	/*
	 * Sets the corresponding model node style.
	 */
	@Override
	public void applyStyle() {
		super.applyStyle();
		DurationConstraintPresentation durationConstraintPresentation = getConstraintPresentation();
		WidgetStyle style = ViewStyles.getStyle(durationConstraintPresentation);
		// If no style is found for the presentation, the label falls back to fill style 2.
		if (style != null) {
			nameLabel.setTextStyle(style);
		} else {
			nameLabel.setFillStyle((byte) 2);
		}
		nameLabel.setBorderStyle((byte) 2);
	}

	@Override
	public void refreshLayerOrder() {
		super.refreshLayerOrder();
		nameLabel.setLayer((byte) 1);
	}

	/**
	 * Lays out the nodes of this editor.
	 */
	public void layoutChildren() {
		int bottom = getDepth();
		setLineDepth(bottom - 2);

		// Example: at depth 10 the line goes to 8 and the label to 7, or to 6 in split view.
		int depth = bottom
				- (isSplitView() ? 4 : 3);
		nameLabel.setDepth(depth);
	}

	@Override
	public void handleNotification(Notifier source, Object feature) {
		if (!getConstraintPresentation().isValid()) {
			return;
		}

		update();
	}

	public void handleFeatureChange() {
	}

	@Override
	public void update() {
		DurationConstraintPresentation durationConstraintPresentation = getConstraintPresentation();

		int depth = durationConstraintPresentation.getDepth();
		setDepth(depth);

		// This has to run before layoutChildren, which dereferences nameLabel.
		initViews();
		layoutChildren();
		initialize();
		bindLabel(nameLabel, durationConstraintPresentation.getNameLabel());

	}

	@Override
	protected void initHook() {
		setLineOffset(0, 15);

		setLineOffset(1, 15);
	}

	@Override
	protected void updateCurve() {
		super.updateCurve();
	}

	@Override
	public void setSelected(boolean highlight) {
		lineView.setSelected(highlight);
	}

	/**
	 * Gets the duration constraint presentation
	 *
	 * @return DurationConstraintPresentation
	 */
	private DurationConstraintPresentation getConstraintPresentation() {
		// Every method here reads the presentation through this cast, so the model must hold a
		// DurationConstraintPresentation.
		return (DurationConstraintPresentation) ((PresentationModel) getModel())
				.getPresentation();
	}
}
