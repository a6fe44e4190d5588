/*
 * Draws a package-style label with a small triangular arrow head beside its tab. initViews builds
 * the inherited frames and then the arrow handle before any refresh or layout step, since
 * refreshLayers, refreshLayerOrder and layoutChildren all dereference the handle. updateTabFrame
 * sizes the tab from the presentation and moves the arrow's three points to the tab's right edge.
 * Model notifications trigger a full update only while the presentation is valid.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ModelPresentation;
import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.emf.common.notify.Notifier;

/**
 * 
 * 	This class is the view for the Arrow Package Presentation.
 *
 */
public class ArrowLabelView extends PackageView {
	private ArrowHeadNode arrowHandle;

	public ArrowLabelView(ModelPresentation model) {
		super(model);
	}

	@Override
	public void handleNotification(Notifier notifier, Object feature) {
		ModelPresentation presentation = (ModelPresentation) ((PresentationModel) getModel()).getPresentation();
		if (!presentation.isValid()) {
			return;
		}
		update();
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		// Keeps the arrow one depth level below this view after each inherited layout pass.
		arrowHandle.setDepth(this.getDepth() - 1);

	}

	@Override
	public void initViews() {
		createFrame();
		createTabFrame();
		createBodyFrame();
		createDescriptorFrame();
		createNestedFrame();
		createArrowHandle();

		initDisplay();
		showTabs();
		refreshIcons();
		refreshLayers();
		refreshLayerOrder();
		layoutChildren();
	}

	private void createArrowHandle() {
		if (arrowHandle == null) {
			// Three placeholder points forming a triangle; updateTabFrame sets their real
			// coordinates.
			Point2 f[] = new Point2[] { new Point2(), new Point2(), new Point2() };
			arrowHandle = new ArrowHeadNode(f);
			arrowHandle.setLineWidth(1);
			addHandle(arrowHandle);
			// The handle listens to its own events, and this view listens to the handle too.
			arrowHandle.addListener(arrowHandle);
			arrowHandle.addListener(this);
			addChild(arrowHandle);
		}
	}

	@Override
	public void refreshLayerOrder() {
		super.refreshLayerOrder();
		arrowHandle.setLayer((byte) 2);
	}

	@Override
	public void refreshLayers() {
		super.refreshLayers();
		arrowHandle.setLineStyle((byte) 2);
		arrowHandle.setFillStyle((byte) 7);
	}

	/**
	 * 
	 * 
	 * This method lays out the tab and the arrow head
	 * 
	 * 
	 */
	@Override
	protected void updateTabFrame() {
		ModelPresentation presentation = (ModelPresentation) ((PresentationModel) getModel()).getPresentation();

		Point2 point = presentation.getLocation();
		tabFrame.setLocation(point.x, point.y);
		Point2 p[] = this.arrowHandle.getPoints();
		int penWidth = 5;
		// half width of the arrow head
		int gap = (int) (penWidth / 2.0 + 2);
		// Lay out tab
		double l = point.x, r;
		// With penWidth 5, gap is (int) 4.5 = 4, and r is the arrow tip's x. In long notation, a
		// tabWidth of 60 gives a tab width of 74 and r = x + 66.
		if (presentation.isShortNotation()) {
			tabFrame.setWidth(presentation.getWidth() * NAME_WIDTH_RATIO);
			tabFrame.setHeight(TITLE_HEIGHT);
			r = point.x + (presentation.getWidth() * NAME_WIDTH_RATIO - penWidth - gap);
		} else {
			double tabWidth = presentation.getTabWidth();
			tabFrame.setWidth(tabWidth + 2 * penWidth + gap);
			tabFrame.setHeight(presentation.getTabHeight());
			r = l + (tabWidth + penWidth + 1);
		}
		// Lay out arrow
		p[0].setLocation(r, point.y + penWidth - 1);
		// The base corners sit 7 units below the tip at y + 4, spanning r - 4 to r + 4.
		p[1].setLocation(r - gap, point.y + 15 - penWidth + 1);
		p[2].setLocation(r + gap, point.y + 15 - penWidth + 1);
		this.arrowHandle.setPoints(p);
	}

	/**
	 * Static, so every instance returns the same array given to setSharedArgs; it is null until
	 * that is called.
	 */
	private static Object[] sharedObjects = null;

	@Override
	protected Object[] getSharedArgs() {
		return sharedObjects;
	}

	public static void setSharedArgs(Object[] sharedObjects) {
		ArrowLabelView.sharedObjects = sharedObjects;
	}

	@Override
	protected void layoutAll() {
		// Hides the arrow handle's frame before the inherited layout runs.
		setFrameVisible(arrowHandle, false);
		super.layoutAll();
	}

}
