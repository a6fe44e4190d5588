/*
 * Draws an actor as a stick figure: a head figure plus line figures for body, arms, two legs and
 * an optional tie, fitted inside the bounds of a RectPresentation. The constructor builds the
 * parts and applies line width and fill. update re-reads the business flag from the applied
 * stereotypes, then lays out each part in fractions of the usable width and height. Most setters
 * pass their value on to the parts, skipping the tie while it is null. When hasLabel is true,
 * getHeight subtracts the label height, so the figure shrinks to make room for the label.
 */
package app.diagram.view;

import java.util.List;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.RectPresentation;

import org.eclipse.uml2.uml.Stereotype;

public class ActorIconView extends ClassifierBaseView {

	/**
	 * Set only through setSelectable; while true, getHeight casts presentation to
	 * LabelPresentation, so the node must be one.
	 */
	private boolean hasLabel = false;
	private BodyFigure head;
	private ArrowFigure tie;
	private ArrowFigure body;
	private ArrowFigure arms;
	private ArrowFigure leftLeg;
	private ArrowFigure rightLeg;
	private boolean businessStyle = false;
	private RectPresentation presentation;

	/**
	 * ActorIconView Class
	 * 
	 * @param node rectangle presentation node
	 */
	public ActorIconView(RectPresentation node) {
		this(node, false);
	}

	public ActorIconView(RectPresentation node, boolean bStyle) {
		super();

		businessStyle = bStyle;
		presentation = node;

		head = new BodyFigure();
		head.setFixed(true);
		this.addChild(head, true);
		this.setOwner(head);

		if (businessStyle) {
			tie = new ArrowFigure();
			this.addChild(tie, true);
			this.setOwner(tie);
		}

		body = new ArrowFigure();
		this.addChild(body, true);
		this.setOwner(body);

		arms = new ArrowFigure();
		this.addChild(arms, true);
		this.setOwner(arms);

		leftLeg = new ArrowFigure();
		this.addChild(leftLeg, true);
		this.setOwner(leftLeg);

		rightLeg = new ArrowFigure();
		this.addChild(rightLeg, true);
		this.setOwner(rightLeg);

		this.setStyle((byte) 1);
		this.setFill((byte) 7);

		// Note: high priority
		this.setPriority((byte) 2);
	}

	public boolean isBusiness() {
		return businessStyle;
	}

	@Override
	public void setDepth(int depth) {
		// Each part sits one or more levels below the view. For example, depth 10 gives head 9,
		// tie and body 8, arms 7, left leg 6 and right leg 5.
		super.setDepth(depth);

		head.setDepth(depth - 1);
		if (tie != null) {
			tie.setDepth(depth - 2);
		}
		body.setDepth(depth - 2);
		arms.setDepth(depth - 3);
		leftLeg.setDepth(depth - 4);
		rightLeg.setDepth(depth - 5);

	}

	@Override
	public void setLayer(int layer) {
		head.setLayer(layer);
		if (tie != null) {
			tie.setLayer(layer);
		}
		body.setLayer(layer);
		arms.setLayer(layer);
		leftLeg.setLayer(layer);
		rightLeg.setLayer(layer);
	}

	private boolean hasBusinessStereotype(List<Stereotype> stereotypes) {
		for (int i = 0; i < stereotypes.size(); i++) {
			if ("business".equals(stereotypes.get(i).getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void update() {

		// Without a model element, the business flag keeps its current value, which is the
		// constructor's bStyle until an update changes it.
		if (presentation.getModelElement() != null) {
			businessStyle = hasBusinessStereotype(presentation.getModelElement().getAppliedStereotypes());
		}

		layoutHead();
		layoutTie();
		layoutBody();
		layoutArms();
		layoutLegs();
	}

	private double getWidth() {
		return presentation.getWidth();
	}

	private double getHeight() {
		double h = presentation.getHeight();
		if (hasLabel) {
			h -= ((LabelPresentation) presentation).getLabelHeight();
		}
		return h;
	}

	private void layoutHead() {
		Point2 point = presentation.getLocation();
		// The head is a square with a side of a third of the usable height, centred horizontally.
		// For example, height 90 and width 40 give size 30 and x = point.x + 5.
		int size = (int) (getHeight() / 3);
		int x = (int) (point.x + (getWidth() - size) / 2);

		head.setLocation(x, point.y);
		head.setWidth(size);
		head.setHeight(size);
	}

	private void layoutBody() {
		Point2 point = presentation.getLocation();
		Point2[] points = new Point2[] {new Point2(), new Point2()};
		int h = (int) (getHeight() / 3);

		// The body runs down the centre line from one third to two thirds of the usable height.
		points[0].setLocation(point.x + getWidth() / 2, point.y + h);
		points[1].setLocation(point.x + getWidth() / 2, point.y + h * 2);
		body.setPoints(points);
	}

	private void layoutTie() {
		if (businessStyle) {
			// Created here when a business stereotype appears after construction without bStyle.
			// It then gets line width 2 and layer 2 here instead of the constructor's styling.
			if (tie == null) {
				tie = new ArrowFigure();
				this.addChild(tie, true);
				this.setOwner(tie);
				tie.setLineWidth((byte) 2);
				tie.setLayer(2);
			}

			Point2 point = presentation.getLocation();
			Point2[] points = new Point2[] {new Point2(), new Point2()};
			int length = (int) (getHeight() / 3);
			int len2 = length / 2;
			int x = (int) (point.x + (getWidth() - length) / 2);
			// The tie is tilted by 3 degrees. For length 30, len2 is 15, x2 = 15 - 15·cos 3° ≈
			// 0.02 and y2 = 15·sin 3° ≈ 0.78, so the line runs from about (x+30, y+14.2) to (x+15,
			// y+29.2).
			double rad = 3;
			double x2 = len2 - len2
					* java.lang.Math.cos(rad / 180 * Math.PI);
			double y2 = len2 * java.lang.Math.sin(rad / 180 * Math.PI);
			points[0].setLocation(x + length - x2, point.y + length
					/ 2 - y2);
			points[1].setLocation(x + length / 2 - x2, point.y + length
					- y2);

			tie.setPoints(points);
			tie.setVisible(true);
		} else {
			// The tie is hidden rather than removed, so a later business update reuses the same
			// figure.
			if (tie != null) {
				tie.setVisible(false);
			}
		}
	}

	private void layoutArms() {
		Point2 point = presentation.getLocation();
		Point2[] points = new Point2[] {new Point2(), new Point2()};
		// The arms span the width, inset by a sixth on each side, at 45% of the usable height.
		int h = (int) (getWidth() / 6);

		points[0].setLocation(point.x + h, point.y + getHeight() * 0.45);
		points[1].setLocation(point.x + getWidth() - h, point.y + getHeight()
				* 0.45);
		arms.setPoints(points);
	}

	private void layoutLegs() {
		Point2 point = presentation.getLocation();
		// Both legs start at the hip, two thirds down, and end at the bottom, inset a sixth of the
		// width from each side. The int casts truncate both offsets.
		int y = (int) (getHeight() / 3);
		int x = (int) (getWidth() / 6);

		Point2[] points = new Point2[] {new Point2(), new Point2()};
		points[0].setLocation(point.x + getWidth() / 2, point.y + y * 2);
		points[1].setLocation(point.x + x, point.y + getHeight());
		leftLeg.setPoints(points);

		points = new Point2[] {new Point2(), new Point2()};
		points[0].setLocation(point.x + getWidth() / 2, point.y + y * 2);
		points[1].setLocation(point.x + getWidth() - x, point.y + getHeight());
		rightLeg.setPoints(points);
	}

	@Override
	public void setPriority(byte priority) {
		this.head.setPriority(priority);
		this.body.setPriority(priority);
		this.arms.setPriority(priority);
		this.leftLeg.setPriority(priority);
		this.rightLeg.setPriority(priority);
		super.setPriority(priority);
	}

	@Override
	public void setFill(byte fill) {
		head.setFillStyle(fill);
		body.setFillStyle(fill);
		arms.setFillStyle(fill);
		leftLeg.setFillStyle(fill);
		rightLeg.setFillStyle(fill);
	}

	@Override
	public void setStyle(byte width) {
		head.setLineWidth(width);
		if (tie != null) {
			tie.setLineWidth(width);
		}
		body.setLineWidth(width);
		arms.setLineWidth(width);
		leftLeg.setLineWidth(width);
		rightLeg.setLineWidth(width);
	}

	public void setHeadFlag(byte style) {
		head.setLineStyle((int) style);
	}

	@Override
	public void setWidgetStyle(WidgetStyle style) {
		head.setWidgetStyle(style);
	}

	public boolean isLabelVisible() {
		return hasLabel;
	}

	@Override
	public void setSelectable(boolean flag) {
		// Only records the label flag; the new height takes effect on the next update.
		this.hasLabel = flag;
	}

}
