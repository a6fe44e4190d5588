/*
 * Paints a floating copy of a lifeline's name when the lifeline's head has scrolled above the
 * visible area, keeping the name on screen. Painting happens only when the preference is on and
 * neither flag is set. A fresh label is built and painted directly on each paint call, and update
 * pins this figure to the lowest possible depth.
 */
package app.diagram.view;

import net.dalvavo.golf.widget.WidgetContext;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.NodeRules;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.Flags;

/**
 * LifelineName
 */
public class LifelineNameFigure extends NodeView {

	public LifelineNameFigure(LifelinePresentation presentation) {

		super(presentation);
	}

	@Override
	public void paint(CanvasContext g, WidgetContext gw, DrawOptions gfxOptions) {

		// if not draw title, skip draw
		if (! PreferenceStore.instance.getBoolean("diagram.editor.temp-name.lifeline")|| Flags.isFirstFlag() || Flags.isSecondFlag()) {

			return;

		}

		// access lifeline-specific measurements
		LifelinePresentation presentation = (LifelinePresentation) this.presentation;
		
		double width = 0;
		String label = presentation.getLabel();
		// Fixed-width lifelines with multi-line labels use the full width minus 20, e.g. 120 gives
		// 100; otherwise the name width is used.
		if (NodeRules.hasFixedWidth(presentation) && presentation.getLineCount(label) > 1) {
			width = presentation.getWidth() - 20;
		} else {
			width = presentation.getNameWidth();
		}

		double height = presentation.getTextHeight(label);

		// Right-aligned with a 10-unit gap, e.g. right x 300 and width 100 give x 190.
		double x = presentation.getRightX() - width - 10;
		
		double _clip_y = g.getVisibleArea().getMinY();
		// The head bottom is 4 below the top, plus the header height when shown; the label is
		// drawn only if this lies above the visible area's top.
		double y = presentation.getLocation().y + 4;
		if (presentation.isHeaderShown()) {
			y += presentation.getHeaderHeight() ;
		}

		// draw the name only while the lifeline head is scrolled above the visible area
		if (y < _clip_y) {
			
			// The label is never added as a child; it exists only for this paint call.
			BindingLabelFigure labelFigure = DiagramFactory.getInstance().createLabel();
			
			labelFigure.setDepth(Integer.MIN_VALUE);

			labelFigure.setOverlay(true);

			labelFigure.setFont(presentation.getFont());

			labelFigure.setAlignment((byte) 3);

			// The label is pinned to the visible top unless the name top is below it, e.g. clip
			// 500 with name top 480 gives 500, while name top 520 gives 520 plus the margin.
			double _y = presentation.getNameTop() > _clip_y ? presentation.getNameTop() +  this.getLabelMargin()

			: _clip_y;

			labelFigure.setBounds(x, _y, width, height);

			labelFigure.setWrapped(false);

			labelFigure.setLineWidth(0.0F);

			labelFigure.setText(presentation.getLabel());

			labelFigure.paint(g, gw, gfxOptions);

		}

	}

	@Override
	public void update() {

		// Always the lowest depth, matching the depth the painted label uses.
		this.setDepth(Integer.MIN_VALUE);
	}
}
