/*
 * Keeps a single dependency tool badge for a primitive-type view, hooked into the base view's
 * relation-button steps. createRelationButton creates and registers the badge, and
 * updateRelationButtons moves it to its computed position.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.PrimitiveTypePresentation;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

/**
 * A view for PrimitiveType.
 */
public class PrimitiveTypeView extends BaseCompositeView {

	public PrimitiveTypeView(PrimitiveTypePresentation presentation) {
		super(presentation);
	}

	@Override
	protected void updateRelationButtons() {
		refreshTool();
	}

	@Override
	protected void createRelationButton() {
		ensureDependencyTool();
	}

	private void refreshTool() {
		if (dependencyTool != null) {
			Point2 p = findToolEnd();
			// With no position, the badge is hidden and dropped, so the next createRelationButton
			// call builds and registers a fresh one.
			if (p == null) {
				hideTool(dependencyTool);
				dependencyTool = null;
			} else {
				showTool(dependencyTool);
				dependencyTool.setLocation(p);
			}
		}
	}

	private Point2 findToolEnd() {
		return LabelPlacement.rectLabelPosition(presentation, dependencyTool);
	}

	private void ensureDependencyTool() {
		if (dependencyTool == null) {
			IconHandle iconHandle = new IconHandle((ImageIcon) IconProvider.getDependencyIcon());
			dependencyTool = new ActivityNodeBadge(iconHandle, "SetMode%CreateDependencyMode", 1);
			dependencyTool.setAutoHide(true);
			dependencyTool.setOrientation(0);
		}
		registerTool(dependencyTool);
	}
}
