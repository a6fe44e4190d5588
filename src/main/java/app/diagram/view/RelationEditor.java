/*
 * Draws a binary relation as a straight LineFigure and, when the presentation is in split view, as
 * an extra CurveConnectorFigure built from the first two and last two route points. In split view
 * most line setters go to the curve, and the straight line stays hidden except while the relation
 * is selected. A list of constraint labels is kept in step with the element's constraints; in the
 * presentation's label order those labels follow the stereotype labels. Jump lines copy the line's
 * settings. isSplitView reads the presentation through lineView's model, so createViews must run
 * before anything asks about split view.
 */
package app.diagram.view;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Element;

public class RelationEditor extends BaseNodeView {
	protected LineFigure lineView;
	protected CurveConnectorFigure curveView;
	/**
	 * Stays null until the element first has a constraint. Entry i shows constraint i and the
	 * label presentation at index labelMap size plus i.
	 */
	protected List<BindingLabelFigure> labels;
	
	protected static final byte DEFAULT_ALIGN = 2;
	protected static final byte DEFAULT_SPACING = 2;
	protected static final byte DEFAULT_PADDING = 2;
	protected static final byte DEFAULT_LAYER = 7;
	
	/**
	 * The line is created once. The curve is created the first time split view is seen, and it is
	 * never removed here; updateCurve only hides it when split view is off.
	 */
	protected void createViews() {
		PresentationModel presentationModel = (PresentationModel) getModel();
		if (lineView == null) {
			lineView = new LineFigure();
			lineView.setInteractive(false);
			lineView.setModel(presentationModel);
			lineView.setFlags(0 | 1 | 8);
			lineView.setDepth(-3);
			lineView.setOwner(lineView);
			lineView.setOwner(this);
			this.addChild(lineView);
		}
		
		// This check can only run after the line above exists, because isSplitView reads
		// lineView's model.
		if (isSplitView() && curveView == null) {
			curveView = new CurveConnectorFigure(false);
			curveView.setInteractive(false);
			curveView.setModel(presentationModel);
			curveView.setFlags(9);
			curveView.setDepth(-3);
			curveView.setOwner(curveView);
			curveView.setOwner(this);
			this.addChild(curveView);
			
			// Hide the straight line while the curve is shown
			lineView.setVisible(false);
			lineView.setFocused(false);
			lineView.setDepth(DiagramScale.getBaseDepth() - 2);
			// A selection already on the straight line carries over to the new curve, so creating
			// the curve does not drop the selection.
			if (lineView != null && lineView.isSelected()) {
				curveView.setSelected(true);
			}
		}
	}
	
	/**
	 * The width starts from getLineWidth, which is skipped when it returns -1, and a positive
	 * width from the style map replaces it. For example, a default of 2 with a style width of 3
	 * gives 3, and with a style width of 0 it stays 2.
	 */
	public void applyStyle() {
		lineView.setLayer(DEFAULT_LAYER);
		
		// set width
		byte lineWidth = getLineWidth();		
		if(lineWidth != -1){
			lineView.setLineWidth(lineWidth);
		}
		// A width set in the style map takes the place of the default, as a line type does.
		int styleWidth = LineStyle.getLineWidth(((PresentationModel) getModel()).getPresentation());
		if (styleWidth > 0) {
			lineView.setLineWidth(styleWidth);
		}
		
		WidgetColor lineColor = createLineColor();
		lineView.setLineColor(lineColor);
		
		lineView.setHorizontalAnchor(DEFAULT_ALIGN);
		lineView.setSpacing(DEFAULT_SPACING);
		
		
		// in split view the curve takes the line style
		if ( isSplitView() ) {
			WidgetColor defaultStyle = ColorFactory.getInstance().getDefaultColor();
			lineView.setLineColor(defaultStyle);
			curveView.setLayer(DEFAULT_LAYER);
			curveView.setLineColor(lineColor);
			curveView.setSpacing(DEFAULT_SPACING);
			
			lineView.setDashStyle(null);
		} 
	}
	
	/**
	 * In split view the straight line is kept from being attached; every other child, including
	 * the curve, is attached.
	 */
	protected boolean shouldForwardChild(ChildNode child) {
		if ( this.isSplitView() && child == lineView ) {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void handleChild(ChildNode child) {
		if ( shouldForwardChild(child) ) {
			attachChild(child);
		}
	}

	protected WidgetColor createLineColor(){
		PresentationModel pm = (PresentationModel) getModel();
		WidgetColor lineColor = ViewStyles.getLineColor(pm.getPresentation());
		
		if(lineColor == null){
			// Falls back to opaque black when the style gives no line colour.
			lineColor = ColorFactory.getInstance().get(Color.decode("#000000"));
		}
		return lineColor;
	}
	

	protected byte getLineWidth() {
		return 2;
	}
	
 	protected boolean isEditable(ChildFigure child){
		return this.isSplitView();
	}
	
 	/**
 	 * lineView must already exist, since the split-view flag is read from the presentation bound
 	 * to it.
 	 */
 	protected boolean isSplitView(){
		PresentationModel pm = (PresentationModel) lineView.getModel();
		BinaryRelationPresentation relation = (BinaryRelationPresentation) pm.getPresentation();
		if(relation.isSplitView()){
			return true;
		}else{
			return false;
		}
	}

	protected ArrowFigure getLineView(){
		return lineView;
	}
	
	public void hideHandles() {
		lineView.setHandleMode(3);
	
		if ( isSplitView() ) {
			curveView.setHandleMode(3);
		}
	}
	
	/**
	 * createViews makes sure the curve exists before its depth is set. With depth 5, the line gets
	 * 5 and the curve 4.
	 */
	protected void setLineDepth(int depth) {
		if ( isSplitView() ) {
			createViews();
			curveView.setDepth(depth - 1);
		}
		
		lineView.setDepth(depth);
	}
	
	/**
	 * The hook runs first, so a subclass can prepare state that updateCurve then uses.
	 */
	public void initialize(){
		initHook();
		updateCurve();
	}
	
	protected void initHook() {
		// nop
	}
	
	/**
	 * In split view the curve takes the full offset while the straight line only moves
	 * horizontally.
	 */
	protected void setLineOffset(int x, int y) {
		if ( isSplitView() ) {
			curveView.setOffset(x, y);
			lineView.setOffset(x, 0);
		} else {
			lineView.setOffset(x, y);
		}
	}
	
	protected void setStyleFlags(int flags) {
		if ( isSplitView() ) {
			curveView.setFlags(flags);
		} else {
			lineView.setFlags(flags);
		}
	}

	protected void setLineLocked(boolean locked) {
		if ( isSplitView() ) {
			curveView.setLocked(locked);
		} else {
			lineView.setLocked(locked);
		}
	}

	/**
	 * In split view the curve gets the requested mode and the straight line is fixed at mode 1.
	 */
	protected void setLineWidthMode(int occupation) {
		if ( isSplitView() ) {
			curveView.setWidthMode(occupation);
			lineView.setWidthMode(1);
		} else {
			lineView.setWidthMode(occupation);
		}
	}

	protected void setLineJustification(byte justification) {
		if ( isSplitView() ) {
			curveView.setJustification(justification);
			// In split view the straight line is fixed at justification 0; only the curve follows
			// the requested value.
			lineView.setJustification((byte) 0);
		} else {
			lineView.setJustification(justification);
		}
	}
	
	protected void setLineCorner(int corner) {
		if ( isSplitView() ) {
			curveView.setCorner(corner);
		} else {
			lineView.setCorner(corner);
		}
	}

	protected void setVisibility(boolean visible) {
		if ( isSplitView() ) {
			curveView.setVisible(visible);
		} else {
			lineView.setVisible(visible);
		}
	}

	/**
	 * Uses the presentation's curve points, or its plain route points when there are none, and
	 * does nothing if both are empty. The curve is built from points 0, 1, n-2 and n-1. Four
	 * points p0..p3 use all of them, while two points give p0, p1, p0, p1.
	 */
	protected void updateCurve() {
		PresentationModel pmodel = (PresentationModel) lineView.getModel();
		BinaryRelationPresentation relationPresentation = (BinaryRelationPresentation) pmodel.getPresentation();
    	Point2[] points = relationPresentation.getCurvePoints().toArray(new Point2[0]);
    	
		if ( points == null || points.length == 0 ) {
			// Fall back
			points = relationPresentation.getPoints().toArray(new Point2[0]);
		}
		
		if ( points == null || points.length == 0 ) {
			return;
		}
		
		// set line points
		lineView.setPoints(points);
		
		// set curve points
		if (isSplitView()) {
			curveView.setCurve(
					points[0].x, points[0].y,
					points[1].x, points[1].y, 
					points[points.length - 2].x,
					points[points.length - 2].y,
					points[points.length - 1].x,
					points[points.length - 1].y);
			curveView.setVisible(true);
			curveView.setFocused(true);
			
			lineView.setDepth(DiagramScale.getBaseDepth() - 2);
			
			// The straight line is hidden after a curve update unless the line or the curve is
			// selected.
			if (lineView != null && lineView.isVisible() && !lineView.isSelected() && ! curveView.isSelected() ) {
				lineView.setVisible(false);
				lineView.setFocused(false);
			}
		} else if (curveView != null) {
			lineView.setVisible(true);
			lineView.setFocused(true);
			curveView.setVisible(false);
			curveView.setFocused(false);
			lineView.setDepth(DiagramScale.getBaseDepth() + 1);
		}
	}
	
	@Override
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		lineView.setFocused(focused);
		
		if ( this.isSplitView() ) {
			curveView.setFocused(focused);
		}
	}
	
	/**
	 * An empty area always counts as a hit. Otherwise a visible line, or in split view a visible
	 * curve, must intersect the area.
	 */
	public boolean hitTestRect(Area r) {
		if ( lineView == null  ) {
			return false;
		}
		
		if ( !r.isEmpty() ) {
			if ( lineView.isVisible() && lineView.intersects(r) ) {
				return true;
			}
			
			if ( isSplitView() && curveView != null && curveView.isVisible() && curveView.intersects(r) ) {
				return true;
			}
			
			return false;
		} else {
			return true;
		}
	}

	/**
	 * In split view only the curve is tested, so a click on the hidden straight line does not hit.
	 */
	public boolean hitTest(Area r) {
		if ( lineView == null  ) {
			return false;
		}
		
		if ( isSplitView() && curveView != null ) {
			return curveView.isVisible() && curveView.intersects(r);
		} else {
			return lineView.isVisible() && lineView.intersects(r);
		}
	}
	
	@Override
	public void onSelectionChanged(SelectionEvent event) {
		// In split view, selecting either figure shows the straight line and deselecting hides it
		// again. The selection is passed to the line in both cases and then to this view.
		if ( isSplitView() && (event.getSource() == curveView || event.getSource() == lineView) ) {
			if ( event.isSelected() ) {
				lineView.setVisible(true);
				lineView.setFocused(true);
			} else {
				lineView.setVisible(false);
				lineView.setFocused(false);
			}
			lineView.propagateSelection(event.isSelected());
		} else if ( event.getSource() == curveView ) {
			lineView.propagateSelection(event.isSelected());
		}
		
		propagateSelection(event.isSelected());
	}

	protected void refreshLabels() {
		updateLabels((byte)0);
	}

	protected void updateLabels(byte align) {
		Presentation pm = ((PresentationModel) getModel()).getPresentation();
		EObject element = pm.getModelElement();
		syncLabels(element, align);
	}

	/**
	 * Resizes the label list to the number of constraints and then rebinds every label. For
	 * example, with 3 labels and 1 constraint the loop removes index 2 and then index 1. It
	 * returns early while there are no constraints and no list yet.
	 */
	protected void syncLabels(EObject element, byte align) {
		List<Constraint> constraints = getConstraints(element);
		if(constraints.size()==0 && labels == null)
			return;
		if(labels == null){
			labels = new ArrayList<BindingLabelFigure>(0);
		}
		int deltas = labels.size();
		if(constraints.size() < deltas){
			for(int i=0; i< deltas-constraints.size();i++){
				removeChild(labels.get(deltas - 1 - i));
				labels.remove(deltas - 1 - i);
			}
		}else if(constraints.size() > deltas){
			for(int i=0; i< constraints.size()-deltas;i++){
				BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
				label.setMargin(0.0F);
				label.setAlignment(align);
				label.setDepth(-3);
				label.setFlags(getLabelFlags());
				label.setEditable(isLabelEditable());
				label.setTrimmed(false);
				labels.add(label);
				this.addChild(label);
			}
		}

		// Binding runs after every resize, so each remaining label matches the constraint at its
		// own index.
		bindLabelModels();
	}

	protected int getLabelFlags() {
		return 0 | 0x40 | 0x40000000 | 4;
	}

	protected boolean isLabelEditable() {
		return true;
	}

	/**
	 * Label i is bound to constraint i and to the label presentation at the number of label map
	 * entries plus i. For example, with 2 stereotype entries, the first constraint uses
	 * presentation index 2. A new model is made only when the presentation or the constraint has
	 * changed.
	 */
	protected void bindLabelModels() {
		if (labels == null) {
			return;
		}

		PathPresentation pm = (PathPresentation)((PresentationModel) getModel()).getPresentation();
		EObject element = pm.getModelElement();
		List<Constraint> constraints = getConstraints(element);
		// the stereotypes' labels come first (updateStereotypeLabels), then the constraints'
		int first = pm.getLabelMap().size();
		for(int i=0; i<labels.size();i++){
			BindingLabelFigure label = labels.get(i);
			Constraint con = constraints.get(i);
			LabelPresentation presentation = pm.getLabelAt(first + i);

			PresentationModel pmo = (PresentationModel) label.getModel();
			if( pmo==null || pmo.getPresentation()!= presentation || pmo.getModelElement()!= con){
				PresentationModel model = new PresentationModel(con, presentation);
				label.setModel(model);
			}
		}
	}


	/**
	 * A visible constraint is shown in braces and edited without them; for example, "x > 0" is
	 * displayed as "{x > 0}". Without any labels on the path, every constraint label is hidden and
	 * shrunk to zero bounds.
	 */
	protected void updateLabelVisuals() {
		if (labels == null) {
			return;
		}

		PathPresentation pm = (PathPresentation) ((PresentationModel) getModel()).getPresentation();	
		int first = pm.getLabelMap().size();
		for(int i=0; i<labels.size();i++){
			BindingLabelFigure label = labels.get(i);
			if(pm.hasLabels()){
				LabelPresentation presentation = pm.getLabelAt(first + i);
				if(presentation!=null && presentation.isVisible()){
					label.setTrimmed(false);
					label.setVisible(true);
					label.setFocused(true);
					label.setText("{"+presentation.getLabel()+'}');
					label.setEditText(presentation.getLabel());
					label.setFont(presentation.getFont());
					if(presentation.isFixedWidth()){							
						label.setTrimmed(false);
					}else{
						label.setTrimmed(true);								
					}
					label.setBounds(presentation.getBounds());
				}else{
					label.setVisible(false);
					label.setFocused(false);
				}
			}else{
				label.setVisible(false);
				label.setBounds(0, 0, 0, 0);
			}
		}
	}

	protected void setLabelDepth(int depth) {
		if (labels == null) {
			return;
		}
		
		for(int i=0; i<labels.size(); i++) {
			labels.get(i).setDepth(depth);
		}
	}

	protected void setLabelAlpha(byte alpha) {
		if (labels == null) {
			return;
		}
		
		for(int i=0; i<labels.size(); i++) {
			labels.get(i).setOpacity(alpha);
		}
	}

	public void handleNotification(Notifier notifier, Object notification) {
	}


	/**
	 * Figure i, label presentation i and map entry i are paired in the map's iteration order. An
	 * entry with no referent binds to the given element, and the entry's key goes into the new
	 * model.
	 */
	protected void bindNamedLabels(Element element, Presentation presentation) {
		PathPresentation pm = (PathPresentation)((PresentationModel) getModel()).getPresentation();
		Map<String, EObject> referents = pm.getLabelMap();
		int i = 0;
		for (Map.Entry<String, EObject> referent : referents.entrySet()) {
			BindingLabelFigure figure = (BindingLabelFigure) labelFigures.get(i);
			LabelPresentation labelPresentation = pm.getLabelAt(i);
			PresentationModel figureModel = (PresentationModel) figure.getModel();
			EObject target = referent.getValue();
			if (target == null) {
				// without a referent the label belongs to the given element
				target = element;
			}
			if (figureModel == null || figureModel.getPresentation() != labelPresentation
					|| figureModel.getModelElement() != target) {
				PresentationModel pmodel = new PresentationModel(target, labelPresentation,
						referent.getKey());
				figure.setModel(pmodel);
			}
			i++;
		}
	}

	protected int getDefaultFlags() {
		return 0 | 0x40 | 4;
	}

	/**
	 * Does nothing unless the model element is a UML Element, and calls prepareLabels first when
	 * there are fewer figures than map entries. Each visible entry is shown as its key in
	 * guillemets, and any figures past the map entries are hidden.
	 */
	@Override
	protected void updateStereotypeLabels() {
		PresentationModel pm = (PresentationModel) this.getModel();
		PathPresentation ppm = (PathPresentation) pm.getPresentation();
		EObject element = pm.getModelElement();
		if (!(element instanceof Element)) {
			return;
		}
		Map<String, EObject> referents = ppm.getLabelMap();
		if (labelFigures.size() < referents.size()) {
			prepareLabels();
		}
		int i = 0;
		for (Map.Entry<String, EObject> referent : referents.entrySet()) {
			BindingLabelFigure figure = (BindingLabelFigure) labelFigures.get(i);
			if (ppm.isStereotypeVisible()) {
				LabelPresentation labelPresentation = ppm.getLabelAt(i);
				String stereotype = referent.getKey();
				String key = referent.getKey();
				if (labelPresentation == null || !labelPresentation.isVisible()) {
					figure.setVisible(false);
					figure.setFocused(false);
				} else {
					figure.setVisible(true);
					figure.setFocused(true);
					figure.setText('\u00AB' + stereotype + '\u00BB');
					figure.setEditText(key);
					figure.setFont(labelPresentation.getFont());
					figure.setBounds(labelPresentation.getBounds());
				}
			} else {
				figure.setVisible(false);
				figure.setBounds(0, 0, 0, 0);
			}
			i++;
		}
		// the figures of the labels after the stereotypes' are not shown: the constraint labels
		// show those labels
		for (; i < labelFigures.size(); i++) {
			labelFigures.get(i).setVisible(false);
		}
	}

	public List<BindingLabelFigure> getLabels() {
		return labels;
	}

	protected List<Constraint> getConstraints(EObject element){
		return ConstraintUtil.getConstraints((Element) element);
	}

	protected void refreshAll() {
		refreshStyles();
		refreshLayout();
	}

	public void update() {
	}

	/**
	 * Only another RelationEditor with a line yields points; any other child, or one without a
	 * line, gives null.
	 */
	protected Point2[] getPointsOf(ChildFigure child){
		if( child instanceof RelationEditor){
			ArrowFigure line = ((RelationEditor) child).getLineView();
			if (line != null) {
				return line.getPoints();
			}
		}
		return null;
	}

	protected List<? extends ChildFigure> findRelated() {
		 return ((PartLookup)getDiagram()).relatedOf(this);
	}

	/**
	 * A relation counts only while it is visible and no visible curve replaces its straight line,
	 * so split-view relations showing their curve are excluded.
	 */
	protected boolean isPrimaryVisible(ChildFigure related){
		 if(related instanceof RelationEditor){
			 RelationEditor figure = (RelationEditor) related;
			 return (figure.isVisible()) && (figure.curveView==null || !figure.curveView.isVisible());
		 }else{
			 return false;
		 }
	}

	
	/**
	 * Scans from the end of the list and stops with false at the first rectangle deeper than
	 * primaryDepth. A hit needs the point inside the bounds and a fully opaque fill (alpha 255),
	 * with the fill either switched on or not set at all.
	 */
	protected boolean hitLabel(Point2 point, int primaryDepth, List<?> labels) {
		for (int i = labels.size() - 1; i >= 0; i--) {
			Object label = labels.get(i);
			if (!(label instanceof RectPresentation)) {
				continue;
			}

			RectPresentation prect = (RectPresentation) label;
			if (prect.getDepth() > primaryDepth) {
				return false;
			}

			Area area = prect.getBounds();
			if (area.contains(point)) {
				if (!prect.hasProperty("isfilled.color") || ViewStyles.isFilled(prect, "isfilled.color")) {
					Color fillColour = ViewStyles.getFillColor(prect).getColor();
					if (fillColour.getAlpha() == 255) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected List<?> getPins() {
		return ((PartLookup) this.getDiagram()).pinsOf(this);
	}

	/**
	 * Each jump shape takes the line's model, depth, geometry settings, width, layer and
	 * visibility, is made unfocusable and non-editable, and is added as a child.
	 */
	protected void copyToJumpLines() {
		WidgetColor style = this.createLineColor();
		for (ClassifierShape shape : (List<ClassifierShape>) (List) super.jumpShapes) {
			shape.setModel(lineView.getModel());
			shape.setDepth(lineView.getDepth());
			shape.setJustification(lineView.getJustification());
			shape.setCorner(lineView.getCorner());
			shape.setWidthMode(lineView.getWidthMode());
			shape.setLineStyle(lineView.getLineStyle());
			// This second call replaces the style copied on the line before it, so the style from
			// createLineColor is the one that applies.
			shape.setLineColor(style);
			shape.setLineWidth(lineView.getLineWidth());
			shape.setLayer(lineView.getLayer());
			shape.setVisible(lineView.isVisible());
			shape.setFocused(false);
			shape.setEditable(false);
			this.addChild(shape);
		}
	}

	public void updateJumpLines() {
		// Resetting comes first, so stale jump lines are cleared even when one of the checks below
		// returns early.
		this.resetJumpLines();
		
		if (!this.isPrimaryVisible(this)) {
			return;
		}

		if (!PreferenceStore.instance.getBoolean("diagram.editor.jump_line")) {
			return;
		}
		
		if (!(getDiagram() instanceof ConnectorDiagram) ) {
			return;
		}
		
		// Jump lines are added and removed against the same computed map, and only then are all
		// shapes restyled from the line.
		Map<Point2, ArrowFigure> sameRoutes = this.computeJumpLines();

		// add jump lines
		addJumpLines(sameRoutes);
		
		// remove jump lines
		removeJumpLines(sameRoutes);
		
		// set and copy
		copyToJumpLines();
	}
	

	/**
	 * Gives the constraint labels the fill mode and the border style that the relation's other
	 * labels have.
	 */
	protected void syncLabels(byte fillMode, byte borderStyle) {
		if (labels == null) {
			return;
		}
		for (BindingLabelFigure label : labels) {
			label.setFillStyle(fillMode);
			label.setBorderStyle(borderStyle);
		}
	}

	/**
	 * A relation has no body: its base figure is the line of {@link #createViews}.
	 */
	@Override
	protected void initChildren() {
		createViews();
	}

	/**
	 * A relation's line is one of the views that {@link #createViews} makes.
	 */
	protected void initConnector() {
		createViews();
	}

}
