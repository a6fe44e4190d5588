/*
 * Draws a UML control flow as a connector line with a name label, a weight label and stereotype
 * labels. The constructor wraps the presentation in a PresentationModel, then runs build and
 * update. build creates the labels only once, so update can call it each time before binding the
 * name label, refreshing the weight label from the flow's weight and assigning depths. initHook
 * configures line ends, dash mode and width and removes any curve figure, and handleNotification
 * reruns update while the presentation is valid.
 */
package app.diagram.view;

import java.awt.Color;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.ControlFlowPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.ControlFlow;
import org.eclipse.uml2.uml.ValueSpecification;

public class ControlFlowView extends RelationEditor {	
	/**
	 * Optional curve figure: every use checks for null, and initHook removes it.
	 */
	private ArrowFigure curve;
	private BindingLabelFigure weightLabel;
	/**
	 * Both line ends use the same alignment value, passed through setEndAlignments.
	 */
	private final static byte ANCHOR_START = 2;
	private final static byte ANCHOR_END = 2;

	public ControlFlowView(ControlFlowPresentation presentation) {
		// set model
		PresentationModel model = new PresentationModel(presentation.getModelElement(),
				presentation);
		this.setModel(model);

		build();
		update();
	}

	public void build() {
		createViews();
		createNameLabel();
		createWeightLabel();
		createStereotypeLabels();
		applyStyle();
		hideHandles();
	}

	private void createNameLabel() {
		if (nameLabel != null) {
			return;
		}
		ControlFlowPresentation cp = (ControlFlowPresentation) ((PresentationModel) getModel()).getPresentation();
		nameLabel = DiagramFactory.getInstance().createLabel();
		nameLabel.setWrapped(false);
		// The model pairs the flow element with its name label presentation; the label is
		// editable, unlike the weight label.
		PresentationModel nm = new PresentationModel(cp.getModelElement(), cp.getNameLabel());
		nameLabel.setModel(nm);
		nameLabel.setStyle(1073742020);
		nameLabel.setLayer(-2);
		nameLabel.setOpacity(0.0F);
		nameLabel.setEditable(true);
		addChild(nameLabel);
	}

	@Override
	protected void createViews() {
		super.createViews();
		// Sets a line corner value of 5 once the inherited views exist.
		setLineCorner(5);
	}

	private void createWeightLabel() {
		if (weightLabel != null) {
			return;
		}
		// Created without a model; updateWeightLabel assigns one or clears it on each update.
		weightLabel = DiagramFactory.getInstance().createLabel();
		weightLabel.setHandleMode((byte) 1);
		weightLabel.setStyle(1073741892);
		weightLabel.setLayer(-2);
		weightLabel.setOpacity(0.0F);
		weightLabel.setWrapped(false);
		weightLabel.setFilled(true);
		weightLabel.setEditable(false);
		addChild(weightLabel);
	}

	@Override
	public void applyStyle() {
		ControlFlowPresentation target = (ControlFlowPresentation) ((PresentationModel) getModel()).getPresentation();
		super.applyStyle();

		final byte anchor = 2;
		nameLabel.setAlignment(anchor);
		nameLabel.setAlignment(anchor);

		// trim style from ViewStyles.getLineColor(presentation),
		// applied to nameLabel
		WidgetColor style = ViewStyles.getLineColor(target);
		// With no line colour from ViewStyles the name label keeps its current colour.
		if (style != null) {
			nameLabel.setLineColor(style);
		}
		final byte weightAnchor = 2;
		weightLabel.setAlignment(weightAnchor);
		weightLabel.setAlignment(weightAnchor);
		if (curve != null) {
			curve.setAlignment((byte) 1);
		}

		this.setEndAlignments(ANCHOR_START, ANCHOR_END);
	}

	@Override
	protected WidgetColor createLineColor() {
		// Uses the "line_color" style entry when present, converted through ColorFactory; an entry
		// that is not a java.awt.Color fails the cast with a ClassCastException.
		Color color = (Color) styleMap.get("line_color");
		if (color == null) {
			return super.createLineColor();
		}
		return ColorFactory.getInstance().get(color);
	}

	@Override
	public void hideHandles() {
		super.hideHandles();
		nameLabel.setHandleMode((byte) 1);
		weightLabel.setHandleMode((byte) 1);
		this.setLineHandleMode((byte) 1);
	}

	/**
	 * Example: depth 10 without split view gives 8 for the line, 7 for the labels and 6 for the
	 * curve.
	 */
	public void updateDepths() {
		int depth = this.getDepth();
		this.setLineDepth(depth - 2);
		int interval = isSplitView() ? 4 : 3;
		if (curve != null) {
			// The curve sits one level below the labels.
			curve.setLayer(depth - interval - 1);
		}
		nameLabel.setLayer(depth - interval);
		weightLabel.setLayer(depth - interval);
		this.setStereotypeDepth(depth - interval);
		this.setLabelDepth(depth - interval);
	}

	@Override
	public void update() {
		ControlFlowPresentation cp = (ControlFlowPresentation) ((PresentationModel) getModel()).getPresentation();
		setDepth(cp.getDepth());
		build();
		initialize();
		// Runs after build so nameLabel exists when it is bound.
		bindLabel(nameLabel, cp.getNameLabel());
		updateWeightLabel();
		updateDepths();
        updateStereotypeLabels();
	}

	@Override
	public void handleNotification(Notifier source, Object argument) {
		if (!((PresentationModel) getModel()).getPresentation().isValid())
			return;
		this.update();
	}

	@Override
	protected void initHook() {
		ControlFlowPresentation presentation = (ControlFlowPresentation) ((PresentationModel) getModel())
				.getPresentation();
		// The source offset comes from the source arrow; the target offset is 1 when the
		// presentation has no line arrow type.
		setLineOffset(0, ViewStyles.getSourceArrow(presentation));
		if (LineStyle.getLineArrowType(presentation) == null) {
			setLineOffset(1, 1);
		} else {
			setLineOffset(1, ViewStyles.getTargetArrow(presentation));
		}
		// The "control_flow.notation_dash_line" preference selects justification 1 when set and 0
		// otherwise.
		setLineJustification(PreferenceStore.instance.getBoolean("control_flow.notation_dash_line")?
						(byte)1:(byte)0);
		setLineWidthMode(1);
		removeCurve();
	}

	@Override
	protected void updateCurve() {
		// Prefers the presentation's curve points and falls back to its plain points; nothing
		// changes when both are empty or no curve figure exists.
		super.updateCurve();
		ControlFlowPresentation cp = (ControlFlowPresentation) ((PresentationModel) getModel()).getPresentation();
		Point2[] points = cp.getCurvePoints().toArray(new Point2[0]);
		if (points == null || points.length == 0) {
			points = cp.getPoints().toArray(new Point2[0]);
		}
		if (points == null || points.length == 0) {
			return;
		}
		if (curve == null) {
			return;
		}
		// A curve figure takes the first two and last two points. With exactly two points they
		// repeat, giving p0, p1, p0, p1; fewer than two points would fail on points[1].
		if (curve instanceof CurveConnectorFigure) {
			((CurveConnectorFigure) curve).setCurve(points[0].x, points[0].y,
					points[1].x, points[1].y, points[points.length - 2].x,
					points[points.length - 2].y, points[points.length - 1].x,
					points[points.length - 1].y);
		} else {
			curve.setPoints(points);
		}
	}

	/**
	 * The label is shown only when the presentation has a weight label, the flow element exists,
	 * and its label presentation is visible with non-empty text. The edit text is the weight's
	 * string value; in every other case the model is cleared, the label hidden and unfocused, and
	 * its bounds set to zero.
	 */
	private void updateWeightLabel() {
		ControlFlowPresentation target = (ControlFlowPresentation) ((PresentationModel) getModel()).getPresentation();
		if (target.hasWeightLabel()) {
			LabelPresentation lp = target.getWeightLabel();
			ControlFlow element = (ControlFlow) target.getModelElement();
			if (element != null) {
				ValueSpecification weight = element.getWeight();
				PresentationModel model = new PresentationModel(weight, lp);
				weightLabel.setModel(model);
				if (lp != null && lp.isVisible()) {
					String label = (lp.getLabel());
					if (label != null && label.length() > 0) {
						weightLabel.setWrapped(false);
						weightLabel.setVisible(true);
						weightLabel.setFocused(true);
						weightLabel.setText(lp.getLabel());
						weightLabel.setEditText(weight.stringValue());
						weightLabel.setFont(lp.getFont());
						weightLabel.setBounds(lp.getBounds());
						return;
					}
				}
			}
		}

		weightLabel.setModel(null);
		weightLabel.setVisible(false);
		weightLabel.setFocused(false);
		weightLabel.setBounds(0, 0, 0, 0);
	}

	private void removeCurve() {
		if (curve != null) {
			removeChild(curve);
			curve = null;
		}
	}

	@Override
	public void setFocused(boolean focused) {
		// Focus passes to both labels as well.
		super.setFocused(focused);
		nameLabel.setFocused(focused);
		weightLabel.setFocused(focused);
	}

	@Override
	protected String getDisplayName(EObject modelElement) {
		return super.getDisplayName(modelElement);
	}

	@Override
	protected void bindLabel(BindingLabelFigure label, LabelPresentation lp) {
		// Always rewrites nameLabel's edit text from the bound flow, whichever label was passed;
		// the bound element must be a ControlFlow for the cast to succeed.
		super.bindLabel(label, lp);
		final PresentationModel pm = (PresentationModel) label.getModel();
		final ControlFlow cf = (ControlFlow) pm.getModelElement();
		this.nameLabel.setEditText(LabelTexts.getNameText(cf));
	}

}
