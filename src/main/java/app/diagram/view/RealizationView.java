package app.diagram.view;

import net.dalvavo.golf.widget.Insets;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RealizationPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * A view for Realization.
 */
public class RealizationView extends RelationEditor {
	private static final byte REALIZATION_MODE = 2;

	public RealizationView(RealizationPresentation presentation) {
		setModel(new PresentationModel(presentation.getModelElement(), presentation));
		rebuild();
		update();
	}

	/**
	 * Rebuilds this view.
	 */
	public void rebuild() {
		// createViews() must run before ensureLabel(), because ensureLabel() attaches the label to
		// lineView.
		createViews();

		ensureLabel();

		prepareLabels();

		refreshLabels();

		applyStyle();
		applyLayer();
	}

	private void ensureLabel() {
		if (label == null) {
			RealizationPresentation p = (RealizationPresentation) ((PresentationModel) getModel())
					.getPresentation();
			// The 0x40000000 flag sets this label apart from the port label, whose flags are
			// otherwise the same.
			int flags = 0 | 0x40 | 4 | 0x40000000;
			label = DiagramFactory.getInstance().createLabel();
			PresentationModel labelPresentation = new PresentationModel(p.getModelElement(),
					p.getNameLabel());
			label.setModel(labelPresentation);
			label.setFlags(flags);
			label.setDepth(-2);
			label.setLineWidth(0.0F);
			lineView.addListener(label);
			addChild(label);
		}
	}

	/**
	 * Creates the superclass views, then sets the label offsets, justification and corner.
	 */
	@Override
	protected void createViews() {
		super.createViews();
		// These offsets are defaults; initHook() may replace them depending on the target's
		// display mode.
		setLineOffset(0, 2);
		setLineOffset(1, 0);
		setLineJustification((byte) 1);
		setLineCorner(5);
	}

	@Override
	public void applyStyle() {
		super.applyStyle();
		Insets labelPadding = ViewStyles
				.getPadding(((PresentationModel) getModel()).getPresentation());
		if (labelPadding != null) {
			label.setPadding(labelPadding);
		} else {
			// The alignment falls back to 2 only when the style gives no padding.
			label.setAlignment((byte) 2);
		}
		label.setRenderMode(REALIZATION_MODE);
		setDrawModes(REALIZATION_MODE, REALIZATION_MODE);
	}

	@Override
	protected byte getLineWidth() {
		return 1;
	}

	/**
	 * Applies the corresponding layer to the view.
	 */
	@Override
	public void applyLayer() {
		super.applyLayer();
		label.setLayer((byte) 1);
		setArrowLayer((byte) 1);
		setLabelAlpha((byte) 1);
	}

	/**
	 * Updates the view to reflect its Realization.
	 */
	@Override
	public void update() {
		RealizationPresentation presentation = (RealizationPresentation) ((PresentationModel) getModel())
				.getPresentation();
		setDepth(presentation.getDepth());
		// rebuild() runs before updateDepth(), so the label exists when its depth is set.
		rebuild();
		updateDepth();
		initialize();

		refreshLabel(label, presentation.getNameLabel());

		updateStereotypeLabels();
		updateLabelVisuals();
	}

	/**
	 * Update depth of all components figures
	 */
	public void updateDepth() {
		int depth = getDepth();
		setLineDepth(depth - 2);
		// A split view adds one more depth step. Example: at depth 10 the line gets 8, and the
		// label and decorations get 7, or 6 when split.
		int labelDiff = isSplitView() ? 4 : 3;
		label.setDepth(depth - labelDiff);
		setDecorationDepth(depth - labelDiff);
		setLabelDepth(depth - labelDiff);
	}

	/**
	 * Update the label of this view.
	 */
	@Override
	protected void refreshLabel(BindingLabelFigure labelFigure, LabelPresentation labelPresentation) {
		bindLabel(labelFigure, labelPresentation);

		Object path = labelPresentation.getAttachedPresentation();
		// A label whose owning realization is hidden is turned off and skips the superclass
		// refresh entirely.
		if (path instanceof RealizationPresentation
				&& !((RealizationPresentation) path).isVisible()) {
			labelFigure.setVisible(false);
			labelFigure.setActive(false);
			return;
		}

		super.refreshLabel(labelFigure, labelPresentation);
	}

	/**
	 * Update the stereotype labels of this view.
	 */
	@Override
	protected void updateStereotypeLabels() {
		PathPresentation p = (PathPresentation) ((PresentationModel) getModel()).getPresentation();
		if (p instanceof RealizationPresentation && ((RealizationPresentation) p).isVisible()) {
			super.updateStereotypeLabels();
		} else {
			for (int i = 0; i < labelFigures.size(); i++) {
				BindingLabelFigure label1 = labelFigures.get(i);
				label1.setVisible(false);
				label1.setActive(false);
			}
		}
	}

	/**
	 * Update the visibility of the labels to match the visibility of the Realization.
	 */
	@Override
	protected void updateLabelVisuals() {
		// labels may not exist yet, and there is nothing to hide until it does.
		if (labels == null) {
			return;
		}
		PathPresentation p = (PathPresentation) ((PresentationModel) getModel()).getPresentation();
		if (p instanceof RealizationPresentation && ((RealizationPresentation) p).isVisible()) {
			super.updateLabelVisuals();
		} else {
			for (int i = 0; i < labels.size(); i++) {
				BindingLabelFigure label1 = labels.get(i);
				label1.setVisible(false);
				label1.setActive(false);
			}
		}
	}

	/**
	 * Updates this view when notified of a {@code Realization}.
	 */
	@Override
	public void handleNotification(Notifier model, Object arg) {
		// Notifications for an invalid presentation are dropped.
		if (!((PresentationModel) getModel()).getPresentation().isValid()) {
			return;
		}
		update();
	}

	public void onAttach() {
	}

	/**
	 * Initializes this view based on the state of its {@code Realization}.
	 */
	@Override
	public void initialize() {
		super.initialize();

		RealizationPresentation realizationPresentation = (RealizationPresentation) ((PresentationModel) getModel())
				.getPresentation();
		// Visibility is applied to whichever figure draws the path: the curve in split view,
		// otherwise the straight line.
		if (isSplitView()) {
			curveView.setVisible(realizationPresentation.isVisible());
			curveView.setActive(realizationPresentation.isVisible());
		} else {
			lineView.setVisible(realizationPresentation.isVisible());
			lineView.setActive(realizationPresentation.isVisible());
		}
	}

	/**
	 * Sets the visibility, label offsets and justification depending on the display mode of the target.
	 */
	@Override
	protected void initHook() {
		RealizationPresentation realizationPresentation = (RealizationPresentation) ((PresentationModel) getModel())
				.getPresentation();
		setVisibility(realizationPresentation.isVisible());
		// The source presentation, the interface at the head, is assumed to be a
		// ClassifierPresentation; any other type makes the cast fail.
		ClassifierPresentation lp = (ClassifierPresentation) realizationPresentation.getSource();
		// Display modes 1 and 3 use zero offsets and justification 0. All other modes use
		// justification 1, with a wider first offset when needsWideOffset() says so.
		if (lp.getNotation() == 1
				|| lp.getNotation() == 3) {
			setLineOffset(0, 0);
			setLineOffset(1, 0);
			setLineJustification((byte) 0);
		} else {
			if (ObjectNodeUtils.needsWideOffset(realizationPresentation.getModelElement())) {
				setLineOffset(0, 2);
			} else {
				setLineOffset(0, 1);
			}
			setLineOffset(1, 0);
			setLineJustification((byte) 1);
		}
	}
}
