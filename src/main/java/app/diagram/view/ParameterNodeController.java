/*
 * Draws an activity parameter node on top of the object-node view by adding a name label, a type
 * label and a triangular parameter symbol. All three figures are created once, before the
 * inherited setup runs, and are refreshed after each inherited update from the label and symbol
 * sub-presentations. The symbol is shown only while its presentation exists and is taller than one
 * unit. Exception parameters add extra height to the node.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityParameterNodePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.uml2.uml.ActivityParameterNode;
import org.eclipse.uml2.uml.Parameter;

public class ParameterNodeController extends ObjectNodeView {

	private BindingLabelFigure nameLabel;
	private BindingLabelFigure typeLabel;
	private ArrowHeadNode parameterSymbol;

	public ParameterNodeController(ActivityParameterNodePresentation m) {
		super(m);
	}


	@Override
	protected void ensureFigures() {
		// These figures are created before super.ensureFigures(). The overridden applyStyles(),
		// setRelativeLayers() and arrangeLayers() dereference them, so they are already present
		// when that call reaches those methods.
		createNameLabel();
		createTypeLabel();
		createParameterSymbol();
		super.ensureFigures();
	}

	private void createNameLabel() {
		if (nameLabel == null) {
			nameLabel = DiagramFactory.getInstance().createLabel();
			// Both labels share the same setup and differ only in which sub-presentation
			// configures them during update().
			nameLabel.setAlignment((byte)1);
			nameLabel.setFlags(1073741892);
			nameLabel.setDepth(-2);
			nameLabel.setLineWidth(0.0F);
			nameLabel.setAutoSize(false);
			nameLabel.setSelectable(true);
			nameLabel.setEditable(false);
			addChild(nameLabel);
		}
	}

	private void createTypeLabel() {
		if (typeLabel == null) {
			typeLabel = DiagramFactory.getInstance().createLabel();
			typeLabel.setAlignment((byte)1);
			typeLabel.setFlags(1073741892);
			typeLabel.setDepth(-2);
			typeLabel.setLineWidth(0.0F);
			typeLabel.setAutoSize(false);
			typeLabel.setSelectable(true);
			typeLabel.setEditable(false);
			addChild(typeLabel);
		}
	}

	private void createParameterSymbol() {
		if (parameterSymbol == null) {
			parameterSymbol = new ArrowHeadNode();
			parameterSymbol.setDirection((byte)0);
			parameterSymbol.setClosed(true);
			parameterSymbol.setFlags(5);
			parameterSymbol.setDepth(-2);
			parameterSymbol.setMovable(false);
			parameterSymbol.setSelectable(false);
			parameterSymbol.setResizable(false);
			parameterSymbol.addListener(parameterSymbol);
			parameterSymbol.addListener(this);
			addChild(parameterSymbol);
		}
	}

	@Override
	public void update() {
		// The inherited update runs first, so the labels and the symbol are refreshed against the
		// node state that it has just set.
		super.update();
		updateNameLabel();
		updateTypeLabel();
		updateParameterSymbol();
	}

	private void updateNameLabel() {
		ActivityParameterNodePresentation presentation = (ActivityParameterNodePresentation)getPresentation();
		configureLabel(nameLabel, presentation.getNameLabel());
	}

	private void updateTypeLabel() {
		ActivityParameterNodePresentation presentation = (ActivityParameterNodePresentation)getPresentation();
		configureLabel(typeLabel, presentation.getTypeLabelPresentation());
	}

	private void updateParameterSymbol() {
		ActivityParameterNodePresentation presentation = (ActivityParameterNodePresentation)getPresentation();
		RectPresentation pres = presentation.getSymbolPresentation();
		Parameter parameter = getParameter();
		// The negated comparison also hides the symbol when the height is NaN. Clearing its model
		// and giving it an empty point array means a hidden symbol holds no stale geometry.
		if (pres == null || !(pres.getHeight() > 1.0)) {
			parameterSymbol.setModel(null);
			parameterSymbol.setVisible(false);
			parameterSymbol.setPoints(new Point2[0]);
		} else {
			// For bounds x=10, y=20, width 30, height 12, the points come out as (25,20), (10,32)
			// and (40,32).
			Area area = pres.getBounds();
			Point2[] all = new Point2[3];

			// triangle: top center, bottom left, bottom right
			all[0] = new Point2(area.x + area.width/2.0, area.y);
			all[1] = new Point2(area.x, area.y + area.height);
			all[2] = new Point2(area.x + area.width, area.y + area.height);

			// The symbol's model pairs the parameter with the symbol's own presentation rather
			// than with the whole node's presentation.
			parameterSymbol.setModel(new PresentationModel(parameter, pres));
			parameterSymbol.setVisible(true);
			parameterSymbol.setPoints(all);
		}
	}

	@Override
	public void applyStyles() {
		super.applyStyles();

		nameLabel.setFillStyle((byte)2);
		nameLabel.setTextStyle((byte)2);
		typeLabel.setFillStyle((byte)2);
		typeLabel.setTextStyle((byte)2);

		parameterSymbol.setFillStyle((byte)2);
		parameterSymbol.setTextStyle((byte)2);
	}

	@Override
	public void setRelativeLayers() {
		super.setRelativeLayers();

		nameLabel.setLineWidth((byte)1);
		typeLabel.setLineWidth((byte)1);
		parameterSymbol.setLineWidth((byte)1);
	}

	@Override
	public void arrangeLayers() {
		super.arrangeLayers();
		int depth = getDepth();
		// These depths replace the fixed -2 set at creation: for a node at depth 5, all three
		// figures are placed at 3.
		nameLabel.setDepth(depth - 2);
		typeLabel.setDepth(depth - 2);

		parameterSymbol.setDepth(depth - 2);
	}

	private Parameter getParameter() {
		ActivityParameterNodePresentation presentation = (ActivityParameterNodePresentation)getPresentation();
		ActivityParameterNode parameterNode = (ActivityParameterNode)presentation.getModelElement();
		// The cast assumes the presentation's model element is an ActivityParameterNode; the
		// parameter it returns may be null, which getExtraHeight() checks for.
		return parameterNode.getParameter();
	}

	@Override
	protected double getExtraHeight() {
		double h = super.getExtraHeight();
		Parameter param = getParameter();
		// A node whose inherited extra height is 5 reports 25 when its parameter is an exception
		// parameter.
		if (param != null && param.isException()) {
			h += 20.0;
		}
		return h;
	}

}
