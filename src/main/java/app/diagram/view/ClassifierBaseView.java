package app.diagram.view;

import net.dalvavo.golf.widget.WidgetStyle;

/**
 * The Class ClassifierBaseView.
 */
public abstract class ClassifierBaseView extends ChildFigure {

	protected static final double HALF_HEIGHT = 15.0d;

	/**
	 * Sets the figures selectable.
	 * 
	 * @param flag
	 *            the flag
	 */
	abstract public void setSelectable(boolean flag);

	/**
	 * Sets the figures layer.
	 * 
	 * @param index
	 *            the index
	 */
	abstract public void setLayer(int index);

	/**
	 * Updates this editor.
	 */
	abstract public void update();

	/**
	 * Sets the fill of this figure.
	 * 
	 * @param paint
	 *            the paint.
	 */
	abstract public void setFill(byte paint);

	/**
	 * Applies the given widget style to this figure.
	 * 
	 * @param rect
	 *            the style.
	 */
	abstract public void setWidgetStyle(WidgetStyle rect);

	/**
	 * Sets the style of this figure.
	 * 
	 * @param style
	 *            the style
	 */
	abstract public void setStyle(byte style);

	@Override
	public void propagateEvent(SelectionEvent action) {
		// The size is read once, so children added while handlers run are not visited in this
		// pass.
		final int numDirtyChildren = children.size();
		for (int i = 0; i < numDirtyChildren; i++) {
			children.get(i).propagateEvent(action);
		}
	}

	/**
	 * Does nothing by default.
	 * 
	 * @param point
	 *            the style.
	 */
	public void setPoint(WidgetStyle point) {
	}
}
