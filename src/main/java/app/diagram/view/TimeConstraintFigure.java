/*
 * Draws a time constraint as a line shape plus a name label, both refreshed from the presentation
 * whenever it sends a valid notification. The constructor wraps the presentation in a
 * PresentationModel, then calls createShapes and update. update recreates any missing shapes,
 * reapplies style and layers, and syncs depths, line points and label text. The line's first
 * points form a horizontal segment OFFSET_X long starting at the location, but each update
 * replaces them with the presentation's stored point list.
 */
package app.diagram.view;

import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.TimeConstraintPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;

public class TimeConstraintFigure extends BaseNodeView {
	private static final double OFFSET_X = 20;
	private static final byte ARROW_STYLE = 2;
	private static final byte LINE_WIDTH = 7;

	private ArrowFigure lineShape;
	
	public TimeConstraintFigure(TimeConstraintPresentation presentation){
		// The model must be set before createShapes, because getPresentation reads it.
		setModel(new PresentationModel(presentation.getModelElement(), presentation));
		createShapes();
		update();
	}
	
	private void createShapes() {
		createLine();
		createLabel();
		updateStyle();
		updateLayer();
	}
	
	private void createLine(){
		// Example: location (30, 40) gives a starting segment from (30, 40) to (50, 40).
		if(lineShape == null){
			TimeConstraintPresentation presentation = getPresentation();
			Point2[] controlPoints = new Point2[2];
			controlPoints[0] = presentation.getLocation();
			controlPoints[1] = new Point2(presentation.getLocation().getX() + OFFSET_X, presentation.getLocation().getY());
			lineShape = new ArrowFigure();
			lineShape.setPoints(controlPoints);
			int viewOption = 0 | 0x100;
			lineShape.setFlags(viewOption);
			int depth = presentation.getDepth();
			lineShape.setDepth(depth - 1);
			lineShape.setModel(getModel());
			lineShape.setEditable(false);
			lineShape.setHitShape(lineShape);
			lineShape.setOwner(this);
			addChild(lineShape, true);
		}
	}
	
	private void createLabel(){
		if(labelFigure == null){
			TimeConstraintPresentation presentation = getPresentation();
			int labelOption = 0 | 0x40 | 4 | 0x80;
			labelFigure = DiagramFactory.getInstance().createLabel();
			// The label's model wraps the name label presentation, not the constraint presentation
			// itself.
			final PresentationModel presentationModel = new PresentationModel(presentation.getModelElement(), presentation.getNameLabel());
			labelFigure.setModel(presentationModel);
			labelFigure.setFlags(labelOption);
			labelFigure.setLineWidth(0);
			addChild(labelFigure);
		}
	}

	/**
	 * Needs lineShape and labelFigure to exist; createShapes calls it only after creating both. A
	 * null style keeps the label's current style.
	 */
	public void updateStyle() {
		TimeConstraintPresentation presentation = getPresentation();

		lineShape.setLineStyle(ARROW_STYLE);
		lineShape.setFillStyle(ARROW_STYLE);
		lineShape.setEdgeStyle(LINE_WIDTH);
		
		WidgetStyle labelStyle = ViewStyles.getStyle(presentation);
		if (labelStyle != null) {
			labelFigure.setStyle(labelStyle);
		}
		labelFigure.setLineStyle((byte)2);
	}
	
	@Override
	protected void handleChild(ChildNode child) {
		attachChild(child);
	}

	public void updateLayer(){
		// The line goes on layer 3 and the label on layer 1.
		lineShape.setLayer((byte)3);
		labelFigure.setLayer((byte)1);
	}

	public void handleNotification(Notifier notifier, Object object) {
		// Notifications for an invalid presentation are ignored; every valid one triggers a full
		// update.
		if (!getPresentation().isValid()) {
			return;
		}
		update();
	}
	
	public void update() {
		TimeConstraintPresentation presentation = getPresentation();
		setDepth(presentation.getDepth());
		// The creators skip shapes that already exist, but style and layers are reapplied on every
		// update.
		createShapes();
		updateDepths();
		updateCurve();
		bindLabel(labelFigure, presentation.getNameLabel());
	}

	private void updateCurve() {
		TimeConstraintPresentation presentation = getPresentation();
		Point2[] controlPoints = new Point2[2];
		controlPoints[0] = presentation.getLocation();
		controlPoints[1] = new Point2(presentation.getLocation().getX() + OFFSET_X, presentation.getLocation().getY());
		List<Point2> list = presentation.getPoints();
		// The line takes the presentation's stored points as they are; an empty list passes an
		// empty array.
		lineShape.setPoints(list.toArray(new Point2[0]));
	}
	
	public void updateDepths() {
		// The line sits one level below this node and the label two levels below.
		int depth = getDepth();
		lineShape.setDepth(depth - 1);
		labelFigure.setDepth(depth - 2);
	}
	
	/**
	 * Assumes the model was set in the constructor and wraps a TimeConstraintPresentation.
	 */
	protected TimeConstraintPresentation getPresentation() {
		PresentationModel presentationModel = (PresentationModel)getModel();
		return (TimeConstraintPresentation)presentationModel.getPresentation();
	}
}
