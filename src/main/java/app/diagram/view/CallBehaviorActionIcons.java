/*
 * Draws a small mark near the lower right corner of a call behavior action, in one of two styles
 * chosen by the "basic.show_with_uml14_notation" preference. The constructor creates the child
 * figures for both styles once. update() reads the presentation's location and size, lays out the
 * figures of the current style, then shows that set and hides the other. The depth, fill style,
 * line style and fill color setters reach only the set that is active when they run, so the other
 * set keeps its earlier values.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;

/**
 * Draws the call behavior action mark in the lower right corner of the action,
 * either in the current notation or in the UML 1.4 notation.
 */
public class CallBehaviorActionIcons extends ChildFigure {

	private RoundRectFigure firstLabelBox;
	private RoundRectFigure secondLabelBox;
	private LineFigure connectorLine;

	private ArrowFigure outlinePolygon;
	private ArrowFigure stemLine;

	private CallBehaviorActionPresentation presentation;

	/**
	 * Constructor
	 *
	 * @param presentation Call Behavior Action presentation
	 */
	public CallBehaviorActionIcons(CallBehaviorActionPresentation presentation) {
		// Kept so update() can read the action's current location and size on each call.
		this.presentation = presentation;

		// new notation
		outlinePolygon = new ArrowFigure();
		outlinePolygon.setDepth(-2);
		outlinePolygon.setFillStyle(2);
		addChild(outlinePolygon);

		stemLine = new ArrowFigure();
		stemLine.setDepth(-2);
		stemLine.setFillStyle(2);
		addChild(stemLine);

		// old notation
		firstLabelBox = new RoundRectFigure();
		firstLabelBox.setDepth(-2);
		firstLabelBox.setFillStyle(1);
		addChild(firstLabelBox);

		secondLabelBox = new RoundRectFigure();
		secondLabelBox.setDepth(-2);
		secondLabelBox.setFillStyle(1);
		addChild(secondLabelBox);

		connectorLine = new LineFigure();
		// Starts with two points so update() can move these same Point2 objects in place through
		// getPoints().
		connectorLine.setPoints(new Point2[]{new Point2(), new Point2()});
		connectorLine.setDepth(-2);
		connectorLine.setFillStyle(1);
		connectorLine.setArrowSize(5.0);
		addChild(connectorLine);
	}

	@Override
	public void setDepth(int depth) {
		// The call to super comes first; only the figures of the active style then receive the
		// depth.
		super.setDepth(depth);

		if (isUml14NotationDisabled()) {
			outlinePolygon.setDepth(depth);
			stemLine.setDepth(depth);
		} else {
			firstLabelBox.setDepth(depth);
			secondLabelBox.setDepth(depth);
			connectorLine.setDepth(depth);
		}
	}

	public void setFillStyle(int fillStyle) {
		if (isUml14NotationDisabled()) {
			outlinePolygon.setFillStyle(fillStyle);
			stemLine.setFillStyle(fillStyle);
		} else {
			firstLabelBox.setFillStyle(fillStyle);
			secondLabelBox.setFillStyle(fillStyle);
			connectorLine.setFillStyle(fillStyle);
		}
	}

	public void update() {
		Point2 corner = presentation.getLocation();
		// w and h are the right and bottom edges, not sizes: location (100,50) with width 80 and
		// height 40 gives w=180, h=90.
		double w = corner.x + presentation.getWidth();
		double h = corner.y + presentation.getHeight();

		double margin = 12;
		double spacer = 3;
		if (isUml14NotationDisabled()) {
			double arrowLength = 11;
			// Evaluates to 9. With w=180, h=90 the outline spans x 157..168 and y 82.5..87, and
			// the stem rises from (162.5,87) to (162.5,78), above the outline.
			double arrowHeight = 15 - spacer - 3;
			double x = w - margin;
			double y = h - spacer;

			outlinePolygon.setPoints(new Point2[]{
					new Point2(x, y),
					new Point2(x, y - arrowHeight / 2.0),
					new Point2(x - arrowLength, y - arrowHeight / 2.0),
					new Point2(x - arrowLength, y)
			});

			stemLine.setPoints(new Point2[]{
					new Point2(x - arrowLength / 2.0, y),
					new Point2(x - arrowLength / 2.0, y - arrowHeight)
			});

			firstLabelBox.setVisible(false);
			secondLabelBox.setVisible(false);
			connectorLine.setVisible(false);
		} else {
			double labelH = 5;
			double labelW = 6;
			double spacing = 7;
			double staggerY = 4;

			// With w=180, h=90 the first box is 6x5 at (149,82). The second box is at (162,78),
			// raised by staggerY.
			firstLabelBox.setBounds(
					w - labelW * 2 - spacing - margin,
					h - labelH - spacer,
					labelW,
					labelH);
			secondLabelBox.setBounds(
					w - labelW - margin,
					h - labelH - spacer - staggerY,
					labelW,
					labelH);

			// The connector then runs from (155,84.5) to (162,80.5), from the first box's right
			// edge to the second box's left edge, each at its box's mid height.
			Point2[] pts = connectorLine.getPoints();
			pts[0].setLocation(
					w - margin - labelW - spacing,
					h - spacer - labelH / 2.0);
			pts[1].setLocation(
					w - margin - labelW,
					h - spacer - labelH / 2.0 - staggerY);

			connectorLine.setPoints(pts);
			connectorLine.setArrowHeads(1, 1);
		}

		// Hides the figures of the inactive style, since only the active style's figures were laid
		// out above.
		updateVisibility();
	}

	/**
	 * Updates visibility of appropriate figures based on notation settings.
	 */
	private void updateVisibility() {
		if (isUml14NotationDisabled()) {
			firstLabelBox.setVisible(false);
			secondLabelBox.setVisible(false);
			connectorLine.setVisible(false);
			outlinePolygon.setVisible(true);
			stemLine.setVisible(true);
		} else {
			firstLabelBox.setVisible(true);
			secondLabelBox.setVisible(true);
			connectorLine.setVisible(true);
			outlinePolygon.setVisible(false);
			stemLine.setVisible(false);
		}
	}

	@Override
	public void setLayer(byte layer) {
		super.setLayer(layer);
	}

	public void setLevel(int depth) {}

	public void setLineStyle(byte lineStyle) {
		if (isUml14NotationDisabled()) {
			outlinePolygon.setLineStyle(lineStyle);
			stemLine.setLineStyle(lineStyle);
		} else {
			firstLabelBox.setLineStyle(lineStyle);
			secondLabelBox.setLineStyle(lineStyle);
			connectorLine.setLineStyle(lineStyle);
		}
	}

	/**
	 * In the old notation only the two boxes get the fill color; the connector line keeps its own.
	 */
	public void setFillColor(WidgetColor fillColor) {
		if (isUml14NotationDisabled()) {
			outlinePolygon.setFillColor(fillColor);
			stemLine.setFillColor(fillColor);
		} else {
			firstLabelBox.setFillColor(fillColor);
			secondLabelBox.setFillColor(fillColor);
		}
	}

	/**
	 * Returns true if UML 1.4 notation is disabled in preferences.
	 *
	 * @return true if UML 1.4 notation is disabled
	 */
	private boolean isUml14NotationDisabled() {
	    // Reads the preference on every call, so each method branches on the current setting
	    // rather than one fixed at construction.
	    return !PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation");
	}
}
