package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.JomtPresentation;
import net.dalvavo.jmodel.NoteAnchorPresentation;
import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;

/**
 * This class is the view for the anchor between Note and something..
 *
 */
public class NoteAnchorView extends RelationEditor {
	NoteAnchorPresentation anchorPresentation;
	private BodyFigure endpointHandle;

	public NoteAnchorView(NoteAnchorPresentation model) {
		this.anchorPresentation = model;
		// The view's model wraps the anchor together with its container.
		setModel(new PresentationModel(model.getModelElement(), model));
		setDepth(model.getDepth());
		// Views are built before update(), because syncDepth dereferences endpointHandle.
		initViews();
		update();
	}

	/**
	 * Updates the view as notified from model.
	 */
	@Override
	public void update() {
		boolean visible = anchorPresentation.isVisible();
		if (isVisible() != visible) {
			setVisible(visible);
			// Keep the focus state in sync with visibility
			if (isFocused() != visible) {
				setFocused(visible);
			}
		}
		// A hidden anchor skips the depth, handle and style work.
		if (!visible) {
			return;
		}

		// set an appropriate 'depth' of the anchor
		// so that it has smaller depth than an attaching node
		JomtPresentation target = anchorPresentation.getTarget();
		// If the attached node is deeper, the anchor keeps its own depth. Otherwise it goes three
		// below the node; for example, node 10 gives anchor 7, line 6 and endpoint 5.
		if (target.getDepth() > anchorPresentation.getDepth()) {
			setDepth(anchorPresentation.getDepth());
		} else {
			setDepth(target.getDepth() - 3);
		}
		syncDepth();
		initialize();
		applyStyle();
	}

	public void syncDepth() {
		int depth = getDepth();
		// The line sits one step below the anchor and the endpoint two steps below.
		this.setLineDepth(depth - 1);
		// sync endPointHandle
		this.endpointHandle.setDepth(depth - 2);
	}

	/**
	 * method called back when the model of this view is changed.
	 * @param notifier The source of the notification
	 * @param feature the feature of the notification.
	 */
	@Override
	public void handleNotification(Notifier notifier, Object feature) {
		if (!anchorPresentation.isValid()) {
			return;
		}
		update();
	}

	/**
	 * Shows the line or the curve according to the visibility of the anchor.
	 */
	@Override
	public void initialize() {
		super.initialize();
		if (isSplitView()) {
			curveView.setVisible(anchorPresentation.isVisible());
			curveView.setFocused(anchorPresentation.isVisible());
		} else {
			lineView.setVisible(anchorPresentation.isVisible());
			lineView.setFocused(anchorPresentation.isVisible());
		}
	}

	/**
         * Initialize the view. Call all of its functions to create the nodes and
         * sub-nodes of the view and initialize them to some settings
	 */
	public void initViews() {
		createViews();
		// The handle must exist before initHook, which sets its visibility and location.
		createEndpointHandle();
		initHook();
		applyStyle();
		hideHandles();
	}

	/**
	 * Creates the rectangle endpointHandle.
	 */
	private void createEndpointHandle() {
		// Created only once; later calls reuse the same handle.
		if (endpointHandle == null) {
			endpointHandle = new BodyFigure(0.0, 0.0, 4.0, 4.0);
			endpointHandle.setFillColor(PALETTE[2]);
			endpointHandle.setLineStyle((byte) 2);
			endpointHandle.setFilled(true);
			endpointHandle.setLineWidth(1);
			endpointHandle.setFocused(false);
			endpointHandle.setSelectable(false);
			endpointHandle.setVisible(false);
			addChild(endpointHandle);
		}
	}

	// The endpoint is shown for a visible anchor attached to a member or
	// instance element other than the presentation's own element
	private boolean shouldShowEndpoint() {
		if (anchorPresentation.isVisible()) {
			Element e = anchorPresentation.getAnchoredElement();
			// No endpoint is shown when the anchored element is the element behind the
			// presentation's own model object.
			if ((e instanceof Property || e instanceof Operation || e instanceof Slot || e instanceof InstanceSpecification)
					&& TransitionUtil.toElement(anchorPresentation.getModelElement()) != e) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets the line layout and places the endpoint handle.
	 */
	@Override
	protected void initHook() {
		setLineJustification((byte) 1);
		setLineCorner(5);
		endpointHandle.setVisible(shouldShowEndpoint());
		Point2 p = anchorPresentation.getEndPoint();
		// Offsetting by half of the 4x4 size centres the handle on the end point.
		endpointHandle.setLocation(p.x - 2.0, p.y - 2.0);
	}
}
