/*
 * Draws a dependency as a relation line with an editable single-line name label, kept in step with
 * the DependencyPresentation wrapped in this view's PresentationModel. The constructor and every
 * update run initViews, which builds the label once, shows children, refreshes labels and
 * re-applies style and layer order. Update then sets depths, initializes the relation, binds the
 * name label to the presentation's name label, and refreshes stereotype labels and label visuals.
 * updateCurve passes the line model's name-visible flag to setVisibility, and selection goes to
 * the line figure only. Notifications are ignored while the presentation is invalid.
 */
package app.diagram.view;

import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.DependencyPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

/**
 * The Class DependencyView.
 */
public class DependencyView extends RelationEditor {

	private static final byte BORDER = 2;

	/**
	 * Constructor
	 *
	 * @param dependencyPresentation
	 *            a presentation
	 */
	public DependencyView(DependencyPresentation dependencyPresentation) {
		setModel(new PresentationModel(dependencyPresentation.getModelElement(),
				dependencyPresentation));
		// initViews runs here and again inside update; the null check on nameLabel keeps the label
		// from being created twice.
		initViews();
		update();
	}

	/**
	 * Creates the child figures and applies their styles.
	 */
	public void initViews() {
		createViews();
		createDescriptorFrame();
		showChildren();
		refreshLabels();
		applyStyle();
		refreshLayerOrder();
	}

	/**
	 * Creates the descriptor frame
	 */
	private void createDescriptorFrame() {
		// The label is built once, and its model pairs the model element with the presentation's
		// name label rather than with the dependency itself.
		if (nameLabel == null) {
			PresentationModel om = (PresentationModel) getModel();
			DependencyPresentation dp = (DependencyPresentation) om.getPresentation();
			int property = 0 | 0x40 | 4 | 0x40000000;

			nameLabel = DiagramFactory.getInstance().createEditableLabel();
			PresentationModel model = new PresentationModel(dp.getModelElement(),
					dp.getNameLabel());
			nameLabel.setModel(model);
			nameLabel.setFlags(property);
			nameLabel.setOpacity(0.0F);
			nameLabel.setMultiline(false);
			addChild(nameLabel);
		}
	}

	@Override
	protected void createViews() {
		// The hook runs after the base views exist, because it sets the offsets, justification and
		// corner of the line.
		super.createViews();
		initHook();
	}

	/*
	 * Sets the corresponding model node style.
	 */
	@Override
	public void applyStyle() {
		super.applyStyle();
		PresentationModel model = (PresentationModel) getModel();
		DependencyPresentation dependencyPresentation = (DependencyPresentation) model
				.getPresentation();
		WidgetStyle style = ViewStyles.getStyle(dependencyPresentation);
		// If no style is found for the presentation, the label falls back to fill style 2.
		if (style != null) {
			nameLabel.setTextStyle(style);
		} else {
			nameLabel.setFillStyle((byte) 2);
		}
		nameLabel.setBorderStyle((byte) 2);
		setLabelStyles((byte) 2, (byte) 2);
	}

	@Override
	public void refreshLayerOrder() {
		super.refreshLayerOrder();
		nameLabel.setLayer((byte) 1);
		setDescriptorOrder((byte) 1);
		setLabelAlpha((byte) 1);
	}

	/**
	 * Lays out the nodes of this editor.
	 */
	public void layoutChildren() {
		int bottom = getDepth();
		setLineDepth(bottom - 2);

		// Example: at depth 10 the line goes to 8, and the name label, attachments and labels go
		// to 7, or to 6 in split view.
		int depth = bottom
				- (isSplitView() ? 4 : 3);
		nameLabel.setDepth(depth);
		setAttachmentDepth(depth);
		setLabelDepth(depth);
	}

	@Override
	public void handleNotification(Notifier source, Object feature) {
		if (!((PresentationModel) getModel()).getPresentation().isValid()) {
			return;
		}

		update();
	}

	public void handleFeatureChange() {
	}

	@Override
	public void update() {
		DependencyPresentation dependencyPresentation = (DependencyPresentation) ((PresentationModel) getModel())
				.getPresentation();

		int depth = dependencyPresentation.getDepth();
		setDepth(depth);

		// This has to run before layoutChildren, which dereferences nameLabel.
		initViews();
		layoutChildren();
		initialize();
		bindLabel(nameLabel, dependencyPresentation.getNameLabel());
		updateStereotypeLabels();

		updateLabelVisuals();
	}

	@Override
	protected void initHook() {
		setLineOffset(0, 1);

		setLineOffset(1, 0);

		setLineJustification((byte) 1);

		setLineCorner(5);
	}

	@Override
	protected void updateCurve() {
		super.updateCurve();
		BinaryRelationPresentation model = (BinaryRelationPresentation) ((PresentationModel) lineView
				.getModel()).getPresentation();
		// The flag is read from the line's own presentation, which is cast to
		// BinaryRelationPresentation.
		setVisibility(model.isNameVisible());
	}

	@Override
	public void setSelected(boolean highlight) {
		lineView.setSelected(highlight);
	}
}
