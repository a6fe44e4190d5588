/*
 * Draws a containment relation as a line plus a decoration made of a 10-by-10 closed figure
 * crossed by a horizontal and a vertical stroke, placed a few units along the line from its first
 * point. The constructor wraps the presentation in a PresentationModel, then runs build and
 * update. update sets the layer and depths, reruns build, which creates each decoration figure
 * only once, initializes, and then places the decoration from the line's current points.
 * isPrimaryVisible also hides figures whose containment presentation belongs to this containment's
 * group.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.ContainmentGroupPresentation;
import net.dalvavo.jmodel.ContainmentPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.emf.common.notify.Notifier;

public class ContainmentView extends RelationEditor {
	/**
	 * Closed figure of size 10 whose location is its top-left corner, so layoutDecorations offsets
	 * it by HALF_SIZE to centre it.
	 */
	private BodyFigure diamond;
	private ArrowFigure horizontalLine;
	private ArrowFigure verticalLine;

	private static final int OFFSET = 5;
	/**
	 * Half the decoration's size: the centre sits this far along the line and each stroke extends
	 * this far from the centre.
	 */
	private static final int HALF_SIZE = OFFSET;

	public ContainmentView(ContainmentPresentation presentation) {
    	PresentationModel model = new PresentationModel(presentation.getModelElement(),presentation);
    	this.setModel(model);
    	build();
    	update();
	}

	public void build() {
        createViews();
        createDiamond();
        createLines();
        applyStyle();
        hideHandles();
	}

	@Override
    public void applyStyle() {
        super.applyStyle();
        WidgetColor style = createLineColor();
        diamond.setLineColor(style);
        horizontalLine.setLineColor(style);
        verticalLine.setLineColor(style);
    }

	/**
	 * Each stroke is created once, shares this view's model and is registered as a listener on
	 * itself and on the view.
	 */
	private void createLines() {
        PresentationModel pmodel = (PresentationModel) getModel();
        if (horizontalLine == null) {
            horizontalLine = new ArrowFigure();
            horizontalLine.setLineWidth(1);
            horizontalLine.setModel(pmodel);
            horizontalLine.setAlignment((byte) 2);

            int style = 0 | 1 | 8;
            horizontalLine.setStyle(style);

            horizontalLine.addListener(horizontalLine);
            horizontalLine.addListener(this);
            addChild(horizontalLine);
        }

        if (verticalLine == null) {
            verticalLine = new ArrowFigure();
            verticalLine.setLineWidth(1);
            verticalLine.setModel(pmodel);
            verticalLine.setAlignment((byte) 2);
            int style = 0 | 1 | 8;
            verticalLine.setStyle(style);
            verticalLine.addListener(verticalLine);
            verticalLine.addListener(this);
            addChild(verticalLine);
        }
    }

    private void createDiamond() {
        PresentationModel pmodel = (PresentationModel) getModel();
        if (diamond == null) {
            diamond = new BodyFigure(0,0,10,10);//size
            diamond.setLineWidth(1);
            diamond.setClosed(true);
            diamond.setModel(pmodel);
            diamond.setAlignment((byte) 2);
            int style = 0 | 1 | 8;
            diamond.setStyle(style);
            diamond.addListener(diamond);
            diamond.addListener(this);
            addChild(diamond);
        }
    }

    @Override
    public void update() {
    	PresentationModel pmodel = (PresentationModel) getModel();
    	ContainmentPresentation target = (ContainmentPresentation)pmodel.getPresentation();
    	setLayer(target.getDepth());
    	updateDepths();
    	build();
    	initialize();
    	// Runs last because it reads the line points prepared by the earlier steps.
    	layoutDecorations();
    }

    /**
     * Needs at least two line points and uses only the first segment. Example: (0,0)→(0,20) gives
     * angle 0 and centre (0,5). For (0,0)→(20,0) the division by zero gives +Infinity, atan gives
     * π/2, and the centre is (5,0).
     */
    private void layoutDecorations(){
    	Point2[] po = lineView.getPoints();
    	//calc min {Y1: Y2:} for diamond
    	//get AngleX by using line point[0] and point[1]
    	double dAngleX = Math.atan((po[1].x - po[0].x) / (po[1].y - po[0].y));

    	//quadrant in which del y  +,  -, used in diamond calculation.
    	int iDelYQuad = 1;

    	//calc relative pos for diamond
    	double dDelX = HALF_SIZE * Math.sin(dAngleX);
    	double dDelY = HALF_SIZE * Math.cos(dAngleX);
    	// sign of the offset follows the line's vertical direction
		if (po[1].y >= po[0].y){
		  iDelYQuad = 1;
		}else{
		  iDelYQuad = -1;
		}

    	// atan returns angles between -π/2 and π/2, so cos is never negative; multiplying by the y
    	// sign turns the step toward po[1]. Example: (0,0)→(-10,-10) gives angle π/4, sign -1 and
    	// centre (-3.54,-3.54).
    	double dY2 = po[0].y + dDelY * iDelYQuad;
    	double dX2 = po[0].x + dDelX * iDelYQuad;
    	// Clamping keeps the centre from passing the segment's second point on short segments:
    	// (0,0)→(0,3) gives (0,3) instead of (0,5).
    	if (po[0].x < po[1].x){
    		dX2 = Math.min(dX2, po[1].x);
    	}else{
    		dX2 = Math.max(dX2, po[1].x);
    	}
    	if (po[0].y < po[1].y){
    		dY2 = Math.min(dY2, po[1].y);
    	}else{
    		dY2 = Math.max(dY2, po[1].y);
    	}

    	Point2[] h = new Point2[2];
    	Point2[] v = new Point2[2];
    	diamond.setLocation(dX2 - HALF_SIZE, dY2 - HALF_SIZE);
    	h[0] = new Point2(dX2- HALF_SIZE, dY2);
    	h[1] = new Point2(dX2+ HALF_SIZE, dY2);

    	v[0] = new Point2(dX2, dY2- HALF_SIZE);
    	v[1] = new Point2(dX2, dY2+ HALF_SIZE);
    	horizontalLine.setPoints(h);
    	verticalLine.setPoints(v);

    }

    public void updateDepths() {
        // Example: depth 10 gives 8 for the view, 7 for the closed figure and 6 for both strokes.
        int depth = getDepth();
        this.setDepth(depth - 2);
    	diamond.setLayer(depth - 3);
    	horizontalLine.setLayer(depth - 4);
    	verticalLine.setLayer(depth - 4);
    }

    @Override
    public void handleNotification(Notifier source, Object argument) {
    	if (!((PresentationModel) getModel()).getPresentation().isValid()) return;
    	update();
    }

    @Override
    protected boolean isPrimaryVisible(ChildFigure figure) {
        if (!super.isPrimaryVisible(figure)) {
            return false;
        }
        ContainmentPresentation containment = (ContainmentPresentation) ((PresentationModel) getModel()).getPresentation();
        // Inside a group, a figure whose presentation is a containment listed among the group's
        // members is hidden; a missing group or any other presentation leaves it visible.
        if (containment != null && containment.isGrouped()) {
            ContainmentGroupPresentation group = containment.getGroup();
            if (group == null) {
                return true;
            } 
            PresentationModel model = (PresentationModel) figure.getModel();
            Presentation presentation = model.getPresentation();
            if (!(presentation instanceof ContainmentPresentation)) {
                return true;
            } 
            return !(group.getMembers().contains(presentation));
        }
        return true;
    }    
}
