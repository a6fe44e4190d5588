/*
 * Draws a UML transition as a relation line with a name label, a sub label, a guard label and a
 * stream label, plus an extra arrow shape for the "railway" line type. The constructor builds the
 * PresentationModel, and createShapes makes each missing child once and then styles it. update
 * re-reads the presentation to set depth, line options, colours, label text, bounds and depths.
 * initHook picks justification and width mode from the line type and decides whether arrowLine
 * exists. When arrowLine exists, it follows the main line's curve and path segments. Its jump-line
 * arcs are collected by copySegments into segments and turned into children by copyToJumpLines.
 */
package app.diagram.view;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.geom2D.PathSegment;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.ActivityParameterNodePresentation;
import net.dalvavo.jmodel.JomtPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ObjectNodePresentation;
import net.dalvavo.jmodel.PinPresentation;
import net.dalvavo.jmodel.TransitionPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.TextMetrics;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Transition;

public class TransitionFigure extends RelationEditor {

	/**
	 * Null unless the "railway" line type is chosen in initHook.
	 */
	private ArrowFigure arrowLine;
	protected BindingLabelFigure streamLabel;
	private BindingLabelFigure guardLabel;
	private BindingLabelFigure transitionLabel;
	/**
	 * Arc copies made for arrowLine, held between copySegments and commitSegments.
	 */
	private List<ClassifierShape> segments = new ArrayList<ClassifierShape>();
	private static final byte ARROW_FLAG_A = 2;
	private static final byte ARROW_FLAG_B = 2;

	public TransitionFigure(TransitionPresentation presentation) {
		setModel(new PresentationModel(presentation.getModelElement(), presentation));

		createShapes();
		update();
	}

	public void createShapes() {
		// applyStyle and refreshLayerOrder use labelFigure, guardLabel and transitionLabel
		// directly, so every label creator must run before them.
		createViews();
		createLabel();
		createStreamLabel();
		createGuardLabel();
		createExtraShapes();
		createTransitionLabel();
		applyStyle();
		refreshLayerOrder();
	}

	private void createStreamLabel() {
		if (streamLabel == null) {
			streamLabel = DiagramFactory.getInstance().createLabel();
			streamLabel.setFlags(1073741892);
			// This initial depth is replaced once updateDepths runs.
			streamLabel.setDepth(-2);
			streamLabel.setLineWidth(0);
			streamLabel.setAutoSize(false);
			addChild(streamLabel);
		}
	}

	private void updateStreamLabel() {
		final TransitionPresentation transitionPre = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
		if (hasObjectNodeEnd(transitionPre)) {
			streamLabel.setVisible(true);
			streamLabel.setSelectable(false);
			String text = "{stream}";
			streamLabel.setText(text);
			Font font = transitionPre.getNameLabel().getFont();
			streamLabel.setFont(font);
			// Example: a text width of 40 at midpoint (200, 100) gives bounds x 180, y 100, width
			// 40 and height 20, centred horizontally on the line's midpoint.
			double width = TextMetrics.getWidth(font, text);
			Point2 midPoint = transitionPre.getMidPoint();
			Area area = new Area(midPoint.getX() - width / 2.0, midPoint.getY(), width, 20);
			streamLabel.setBounds(area);

		} else {
			streamLabel.setVisible(false);
			// The hidden label also gets empty bounds.
			streamLabel.setBounds(0, 0, 0, 0);
		}

	}

	private boolean hasObjectNodeEnd(TransitionPresentation transitionPre) {
		List<JomtPresentation> ends = Arrays.asList(transitionPre.getSource(), transitionPre.getTarget());
		for (JomtPresentation end : ends) {
			if (end instanceof ObjectNodePresentation && !(end instanceof PinPresentation)
					&& !(end instanceof ActivityParameterNodePresentation)) {
				// object node ends are currently not reported as stream ends
			}
		}
		return false;
	}

	private void createLabel() {
		if (labelFigure == null) {
			TransitionPresentation presentation = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
			labelFigure = DiagramFactory.getInstance().createLabel();
			labelFigure.setFontAdjustable(false);
			// The name label's model wraps the presentation's name label rather than the
			// transition presentation.
			final PresentationModel presentationModel = new PresentationModel(presentation.getModelElement(),
					presentation.getNameLabel());
			labelFigure.setModel(presentationModel);
			labelFigure.setFlags(1073742020);
			labelFigure.setDepth(-2);
			labelFigure.setLineWidth(0);
			labelFigure.setAutoSize(true);
			addChild(labelFigure);
		}
	}

	@Override
	protected void createViews() {
		super.createViews();
		// Line corner 5 is applied after the superclass builds its views.
		setLineCorner(5);
	}

	private void createGuardLabel() {
		if (guardLabel == null) {
			guardLabel = DiagramFactory.getInstance().createLabel();
			guardLabel.setAlignment((byte) 1);
			guardLabel.setFlags(1073741892);
			guardLabel.setDepth(-2);
			guardLabel.setLineWidth(0);
			guardLabel.setFontAdjustable(false);
			guardLabel.setPickable(true);
			guardLabel.setAutoSize(true);
			addChild(guardLabel);
		}
	}

	@Override
	public void applyStyle() {
		TransitionPresentation presentation = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();

		// The superclass style is applied first, then the label styles; a null style leaves the
		// label styles unchanged.
		super.applyStyle();

		// set label style
		labelFigure.setFillStyle(ARROW_FLAG_A);
		labelFigure.setLineStyle(ARROW_FLAG_B);

		transitionLabel.setFillStyle(ARROW_FLAG_A);
		transitionLabel.setLineStyle(ARROW_FLAG_B);

		WidgetStyle style = ViewStyles.getStyle(presentation);
		if (style != null) {
			labelFigure.setStyle(style);
			transitionLabel.setStyle(style);
		}

		guardLabel.setFillStyle(ARROW_FLAG_A);
		guardLabel.setLineStyle(ARROW_FLAG_B);
		updateLineColor();

		setEndStyles((byte) 2, (byte) 2);
	}

	private void updateLineColor() {

		// Only arrowLine is tinted: it keeps the RGB of LINE_STYLES[1] and takes its alpha from
		// arrowLine.getAlpha of the current line style's colour. Nothing happens without a line
		// style.
		if (arrowLine != null) {
			arrowLine.setFillStyle((byte) 1);
			WidgetStyle lineStyle = getLineStyle();
			Color baseColor = null;
			if (lineStyle != null) {
				baseColor = BaseNodeView.LINE_STYLES[1].getColor();
				Color fillColor = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(),
						arrowLine.getAlpha(lineStyle.getColor()));
				arrowLine.setFill(new ColorFill(fillColor));
			}
		}
	}

	@Override
	public void refreshLayerOrder() {
		// Every label shares layer 1.
		super.refreshLayerOrder();
		labelFigure.setLayer((byte) 1);
		guardLabel.setLayer((byte) 1);
		setTextLayer((byte) 1);
		transitionLabel.setLayer((byte) 1);
	}

	public void updateDepths() {
		int depth = getDepth();

		// Worked example: depth 20 puts the line at 18. Without split view, offset 3 puts the
		// labels at 17 and arrowLine at 16; split view raises the offset to 4, giving 16 and 15.
		setLineDepth(depth - 2);

		int offset = 3;
		if (isSplitView()) {
			offset += 1;
		}
		if (arrowLine != null) {
			arrowLine.setDepth(depth - offset - 1);
		}
		labelFigure.setDepth(depth - offset);
		guardLabel.setDepth(depth - offset);
		setLabelDepth(depth - offset);
		setExtraLabelDepth(depth - offset);

		transitionLabel.setDepth(depth - offset);
	}

	@Override
	public void update() {
		TransitionPresentation presentation = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
		// Depth is set first because updateDepths reads it, and createShapes restores any missing
		// child before the helpers below use it.
		setDepth(presentation.getDepth());
		createShapes();

		initialize();
		updateLineColor();
		updateStreamLabel();
		bindLabel(labelFigure, presentation.getNameLabel());
		// The guard label is detached from any model and hidden on every update.
		hideGuardLabel();
		updateDepths();
		updateStereotypeLabels();
		updateTransitionLabel();
	}

	@Override
	protected boolean shouldForward(ChildNode child) {
		// arrowLine is never passed to the superclass's child handling; other children follow the
		// superclass rule.
		if (child == arrowLine) {
			return false;
		}
		return super.shouldForward(child);
	}

	@Override
	public void handleChild(ChildNode child) {
		if (shouldForward(child)) {
			super.handleChild(child);
		}
	}

	@Override
	public void handleNotification(Notifier notifier, Object object) {
		// Notifications for an invalid presentation are ignored; every valid one triggers a full
		// update.
		if (!((PresentationModel) getModel()).getPresentation().isValid()) {
			return;
		}
		update();
	}

	@Override
	protected void initHook() {
		TransitionPresentation transitionPre = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
		Transition transition = (Transition) transitionPre.getModelElement();

		// The source offset comes from the source arrow style; the target offset falls back to 1
		// when no line arrow type is set.
		setLineOffset(0, ViewStyles.getSourceArrow(transitionPre));

		if (LineStyle.getLineArrowType(transitionPre) == null) {
			setLineOffset(1, 1);
		} else {
			setLineOffset(1, ViewStyles.getTargetArrow(transitionPre));
		}

		// Only "railway" keeps arrowLine; "dash1", "dash2" and any other type remove it. "dash1"
		// uses justification 1 and "dash2" uses 2. Any other type uses 0, or 1 when the transition
		// is in UML 1.4 notation and the matching preference is on.
		String preDefinedLineStyle = LineStyle.getLineType(transitionPre);
		if ("railway".equals(preDefinedLineStyle)) {
			setLineJustification((byte) 0);
			setLineWidthMode(5);
			createLineShape();
		} else if ("dash1".equals(preDefinedLineStyle)) {
			setLineJustification((byte) 1);
			setLineWidthMode(1);
			removeLineShape();
		} else if ("dash2".equals(preDefinedLineStyle)) {
			setLineJustification((byte) 2);
			setLineWidthMode(1);
			removeLineShape();
		} else {
			setLineJustification((byte) 0);
			if (transitionPre.isUml14Notation() && PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
				setLineJustification((byte) 1);
			}
			setLineWidthMode(1);
			removeLineShape();
		}
	}

	@Override
	protected void updateCurve() {
		// Curve points are used first, falling back to plain points; with neither, or with no
		// arrowLine, nothing more is done.
		super.updateCurve();
		TransitionPresentation presentation = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
		List<Point2> points = presentation.getCurvePoints();
		if (points.size() == 0) {
			points = presentation.getPoints();
		}
		if (points.size() == 0) {
			return;
		}
		if (arrowLine == null) {
			return;
		}

		Point2[] controlPoints = points.toArray(new Point2[0]);
		// CurveConnectorFigure takes only indices 0, 1, length-2 and length-1 as its end and
		// control points, so it assumes at least two points. With exactly two points, the first
		// and last pairs coincide.
		if (arrowLine instanceof CurveConnectorFigure) {
			((CurveConnectorFigure) arrowLine).setCurve(controlPoints[0].x, controlPoints[0].y,
					controlPoints[1].x, controlPoints[1].y, controlPoints[controlPoints.length - 2].x,
					controlPoints[controlPoints.length - 2].y, controlPoints[controlPoints.length - 1].x,
					controlPoints[controlPoints.length - 1].y);
		} else {
			arrowLine.setPoints(controlPoints);
		}
	}

	private void hideGuardLabel() {
		TransitionPresentation transitionPre = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
		// Clearing the model detaches the guard label from any presentation before it is hidden
		// and sized to zero.
		guardLabel.setModel(null);
		guardLabel.setVisible(false);
		guardLabel.setSelectable(false);
		guardLabel.setBounds(0, 0, 0, 0);
	}

	private void createLineShape() {
		// arrowLine is rebuilt when it is missing or its class no longer matches split view:
		// CurveConnectorFigure in split view, ArrowFigure otherwise. The old shape is detached
		// before replacement, and a shape already of the right class is left untouched, including
		// its style.
		boolean needRecreate = false;
		if (arrowLine == null) {
			if (isSplitView()) {
				arrowLine = new CurveConnectorFigure();
			} else {
				arrowLine = new ArrowFigure();
			}
			needRecreate = true;
		} else if (isSplitView() && !(arrowLine instanceof CurveConnectorFigure)) {
			removeChild(arrowLine);
			arrowLine = new CurveConnectorFigure();
			needRecreate = true;
		} else if (!isSplitView() && (arrowLine instanceof CurveConnectorFigure)) {
			removeChild(arrowLine);
			arrowLine = new ArrowFigure();
			needRecreate = true;
		}
		if (needRecreate) {
			arrowLine.setVisible(true);
			arrowLine.setCorner(5);
			addChild(arrowLine);
			arrowLine.setDrawMode((byte) 2);
			arrowLine.setLineStyle(2);
		}
	}

	private void removeLineShape() {
		// Nulling the field after removal lets the null checks elsewhere skip the arrow work.
		if (arrowLine != null) {
			removeChild(arrowLine);
			arrowLine = null;
		}
	}

	@Override
	public void setSelectable(boolean val) {
		// The main, guard and sub labels follow the figure's selectable state; the stream label is
		// left out.
		super.setSelectable(val);
		labelFigure.setSelectable(val);
		guardLabel.setSelectable(val);
		transitionLabel.setSelectable(val);
	}

	@Override
	protected String getStereotypeText(EObject currentObject) {
		return super.getStereotypeText(currentObject);
	}

	private int getStartArrow(Transition transition) {
		String arrow = getArrowKind(transition);
		if (arrow == null) {
			return 0;
		}
		if (arrow.equals("noarrow")) {
			return 0;
		}
		if (arrow.equals("endarrow")) {
			return 0;
		}
		if (arrow.equals("startarrow")) {
			return 1;
		}
		if (arrow.equals("botharrow")) {
			return 1;
		}
		return 0;
	}

	private int getEndArrow(Transition transition) {
		String arrow = getArrowKind(transition);
		if (arrow == null) {
			return 0;
		}
		if (arrow.equals("noarrow")) {
			return 0;
		}
		if (arrow.equals("botharrow")) {
			return 1;
		}
		if (arrow.equals("endarrow")) {
			return 1;
		}
		if (arrow.equals("startarrow")) {
			return 0;
		}
		return 0;
	}

	private String getArrowKind(Transition transition) {
		
		return null;
	}

	private void createTransitionLabel() {
		if (transitionLabel == null) {
			// The sub label's model wraps the presentation's sub label.
			TransitionPresentation presentation = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
			LabelPresentation labelPresentation = presentation.getSubLabel();
			transitionLabel = DiagramFactory.getInstance().createLabel();
			transitionLabel.setFontAdjustable(false);
			final PresentationModel presentationModel = new PresentationModel(presentation.getModelElement(),
					labelPresentation);
			transitionLabel.setModel(presentationModel);
			transitionLabel.setFlags(1073742020);
			transitionLabel.setDepth(-2);
			transitionLabel.setLineWidth(0);
			transitionLabel.setAutoSize(true);
			addChild(transitionLabel);
		}
	}

	private void updateTransitionLabel() {
		final TransitionPresentation transitionPre = (TransitionPresentation) ((PresentationModel) getModel()).getPresentation();
		LabelPresentation mainLabel = transitionPre.getNameLabel();
		LabelPresentation subLabel = transitionPre.getSubLabel();
		bindLabel(transitionLabel, subLabel);

		// The sub label shows only when it exists, is visible and has non-empty text, and when the
		// main label, if present, is also visible.
		if (subLabel != null && subLabel.isVisible()
				&& !subLabel.getLabel().equals("")) {
			if (mainLabel != null) {
				if (!mainLabel.isVisible()) {
					transitionLabel.setVisible(false);
					transitionLabel.setSelectable(false);
					return;
				}
			}
			transitionLabel.setVisible(true);
			transitionLabel.setSelectable(true);
			transitionLabel.setText(subLabel.getLabel());
			transitionLabel.setText(subLabel.getLabel());

			// Font adjustment is enabled only for a sub label that is not ragged.
			if (subLabel.isRagged()) {
				transitionLabel.setFontAdjustable(false);
			} else {
				transitionLabel.setFontAdjustable(true);
			}
			transitionLabel.setFont(subLabel.getFont());
			// Bounds are copied straight from the sub label presentation rather than computed
			// here.
			transitionLabel.setBounds(subLabel.getBounds());
		} else {
			transitionLabel.setVisible(false);
			transitionLabel.setSelectable(false);
		}
	}

	@Override
	protected void commitSegments() {
		// Arcs collected by copySegments are handed over, then the list is emptied so each batch
		// is added only once.
		super.commitSegments();
		addSegments(segments.toArray(new ClassifierShape[segments.size()]));
		segments.clear();
	}

	@Override
	protected void updatePoints(final Map<Integer, List<PathSegment>> sel) {
		// After the superclass updates points, each PathSegment of lineView is cloned, so
		// arrowLine gets its own copies instead of sharing the main line's objects.
		super.updatePoints(sel);

		List<PathSegment> afterPoints = new ArrayList<PathSegment>();
		for (int pathIndex = 0; pathIndex < lineView.getElementCount(); pathIndex++) {
			Object element = lineView.getElement(pathIndex);
			if (element instanceof PathSegment) {
				afterPoints.add((PathSegment) ((PathSegment) element).clone());
			}
		}
		if(arrowLine != null){
			arrowLine.setPathSegments(afterPoints.toArray(new PathSegment[afterPoints.size()]));
		}
	}

	@Override
	protected void copySegments(Map<Integer, List<PathSegment>> sel) {
		// Each arc in pathSegments is copied into a new ClassifierShape with the same bounds,
		// angles and arc type; nothing is copied when arrowLine is absent.
		super.copySegments(sel);
		if (arrowLine == null) {
			return;
		}
		for(ClassifierShape s : pathSegments){
			ClassifierShape newSeg =
					new ClassifierShape(s.getLeft(), s.getTop(), s.getWidth(), s.getHeight(), s.getAngleStart(), s.getAngleExtent(), s.getArcType());
			segments.add(newSeg);
		}
	}
	
	@Override
	protected void copyToJumpLines() {
		// Each copied arc takes arrowLine's depth, stroke, corner, pattern, colours and
		// visibility, is drawn in mode 1, is made unselectable and unpickable, and is then added
		// as a child.
		super.copyToJumpLines();
		for(ClassifierShape s : segments){
			s.setDepth(arrowLine.getDepth());
			s.setStroke(arrowLine.getStroke());
			s.setDrawMode((byte) 1);
			s.setCornerMask(arrowLine.getCorner());
			s.setPatternType(arrowLine.getLineStyle());
			s.setLineColor(arrowLine.getLineColor());
			s.setFill(new ColorFill(arrowLine.getFillColor()));
			s.setVisible(arrowLine.isVisible());
			s.setSelectable(false);
			s.setPickable(false);
			addChild(s);
		}
	}
}
