/*
 * Draws a pin node as a body badge, an optional outline line, a header label and three further
 * labels (name, value, extra), each fed from one PinPresentation wrapped in a PresentationModel.
 * The constructor and update both rewrap the presentation, set depths and call buildViews, whose
 * null guards create each child once. Each update then copies the presentation's location, size,
 * texts, fonts and bounds into those children. The outline exists only while the pin has no
 * transition presentations, and subclasses give its shape through computeOutlinePoints. Valid
 * notifications and selection changes both end in a full update.
 */
package app.diagram.view;

import com.google.common.base.Strings;
import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.Objects;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PinPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.TransitionPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.ValueSpecification;

public abstract class PinEditor extends BaseNodeView {
	private BadgeFigure bodyView;
	private BindingLabelFigure altLabel;
	private LineFigure outlineView;
	private BindingLabelFigure nameLabel;
	private BindingLabelFigure valueLabel;
	private BindingLabelFigure extraLabel;

	/**
	 * Subclasses set this; updateEdge acts only while it is non-null and clears it once no route
	 * position can be computed.
	 */
	protected ActivityNodeBadge edgeView;

	private static final byte DEFAULT_ALIGN = 2;
	private static final byte DEFAULT_SPACING = 2;
	private static final byte DEFAULT_PADDING = 2;
	private static final byte DEFAULT_LAYER = 7;

	/**
	 * The model must be set before buildViews, because createBody and applyStyle read getModel().
	 * The update call repeats buildViews, but the null guards make that second pass only restyle
	 * the existing children.
	 */
	public PinEditor(PinPresentation pm) {
		setModel(new PresentationModel(pm.getModelElement(), pm));
		setDepth(pm.getDepth());

		buildViews();
		update();
	}

	/**
	 * The header label is created before applyStyle and hideHandles because both dereference it.
	 * Unlike the create calls, applyStyle and hideHandles are not guarded, so they run again on
	 * every update.
	 */
	public void buildViews() {
		createBody();
		// This runs on every update, so the outline appears or disappears as transitions are added
		// to or removed from the pin.
		updateOutline();
		createHeaderLabel();
		createNameLabel();
		createValueLabel();
		createExtraLabel();
		applyStyle();
		hideHandles();
	}

	protected void createBody() {
		if (bodyView == null) {
			bodyView = new BadgeFigure();
			bodyView.setLocked(true);
			bodyView.setWidthMode(2);
			bodyView.setFlags(0 | 1 | 4);
			bodyView.setModel(getModel());
			bodyView.setJustification((byte) 0);
			bodyView.setOwner(bodyView);
			bodyView.setOwner(this);
			this.addChild(bodyView);
		}
	}

	/**
	 * Removes the outline while any transition exists and creates it only when it is absent. This
	 * keeps at most one outline child at a time.
	 */
	private void updateOutline() {
		if (hasTransitions()) {
			if (outlineView != null) {
				removeChild(outlineView);
				outlineView = null;
			}
		} else {
			if (outlineView == null) {
				outlineView = new LineFigure();
				outlineView.setArrowSize(6.0);
				outlineView.setJustification((byte) 0);
				outlineView.setOffset(0, 0);
				outlineView.setOffset(1, 1);
				outlineView.setFlags(0);
				outlineView.setModel(getModel());
				outlineView.setFixed(true);

				outlineView.setOwner(outlineView);
				outlineView.setOwner(this);
				this.addChild(outlineView, true);
			}
		}
	}
	
	private void createNameLabel() {
		if(nameLabel == null){
			nameLabel = DiagramFactory.getInstance().createLabel();
			nameLabel.setAlignment((byte) 1);
			nameLabel.setFlags(1073741892);
			nameLabel.setDepth(-2);
			nameLabel.setMargin(0.0F);
			nameLabel.setTrimmed(false);
			nameLabel.setEditable(false);
			nameLabel.setMultiline(false);
			this.addChild(nameLabel);
		}
	}

	private void createValueLabel() {
		if(valueLabel == null){
			valueLabel = DiagramFactory.getInstance().createLabel();
			valueLabel.setAlignment((byte) 1);
			valueLabel.setFlags(1073741892);
			valueLabel.setDepth(-2);
			valueLabel.setMargin(0.0F);
			valueLabel.setTrimmed(false);
			valueLabel.setEditable(true);
			valueLabel.setMultiline(false);
			this.addChild(valueLabel);
		}
	}

	private void createExtraLabel() {
		if(extraLabel == null){
			extraLabel = DiagramFactory.getInstance().createLabel();
			extraLabel.setAlignment((byte) 1);
			extraLabel.setFlags(1073741892);
			extraLabel.setDepth(-2);
			extraLabel.setMargin(0.0F);
			extraLabel.setTrimmed(false);
			extraLabel.setEditable(false);
			extraLabel.setMultiline(false);
			this.addChild(extraLabel);
		}
	}

	/**
	 * The iterator may hold other objects, and only TransitionPresentation instances count; the
	 * first one found makes the result true.
	 */
	private boolean hasTransitions() {
		PinPresentation pm = (PinPresentation) ((PresentationModel) getModel()).getPresentation();
		Iterator<?> transitions = TransitionUtil.transitionsOf(pm);
		return Iterators.filter(transitions, TransitionPresentation.class).hasNext();
	}

	private void createHeaderLabel() {
		if (headerLabel == null) {
			int flags =
					0 | 0x40 | 4 | 0x80;

			headerLabel = DiagramFactory.getInstance().createLabel();

			// Content assist is set up only when the factory returns a LiteralAdapter; any other
			// label type stays a plain label.
			if (headerLabel instanceof LiteralAdapter) {
				((LiteralAdapter) headerLabel).setupAssist(
						OperationCompletionSource.getInstance(),
						ContentAssistKinds.ABOVE,
						ContentAssistFactory.getInstance()
							.createProvider(),
						CompletionRenderers.getInstance()
								.createNameRenderer());
			}

			headerLabel.setTrimmed(false);
			headerLabel.setFlags(flags);
			headerLabel.setMargin(0.0F);
			this.addChild(headerLabel);
		}
	}

	private void createAltLabel() {
		if (altLabel == null) {
			int flags =
					0 | 0x40 | 4 | 0x80;

			altLabel = DiagramFactory.getInstance().createLabel();
			altLabel.setFlags(flags);
			altLabel.setMargin(0.0F);
			this.addChild(altLabel);
		}
	}

	/**
	 * Notifications that arrive while the presentation is not valid are dropped, so update never
	 * reads from a presentation in that state.
	 */
	public void handleNotification(Notifier notifier, Object notification) {
		if (!((PinPresentation) ((PresentationModel) getModel()).getPresentation()).isValid()) {
			return;
		}

		update();
	}

	/**
	 * Forwards the selection to the body and then rebuilds everything, so any selection change
	 * also refreshes the labels and outline.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (bodyView != null) {
			bodyView.setSelected(selected);
		}

		update();
	}

	/**
	 * Requires that buildViews has already run once, as the constructor ensures: updateDepths
	 * dereferences the body and labels before buildViews is called again here.
	 */
	public void update() {
		PinPresentation model = (PinPresentation)((PresentationModel) getModel()).getPresentation();
		setModel(new PresentationModel(model.getModelElement(), model));
		setDepth(model.getDepth());
		updateDepths();

		buildViews();

		updateBody();
		// Must follow updateBody, because the outline points are derived from the body's freshly
		// set bounds.
		updateOutlinePoints();
		updateHeaderLabel();
		updateNameLabel();
		updateValueLabel();
		updateExtraLabel();
		updateRoute();
	}

	private void updateOutlinePoints() {
		if (outlineView != null) {
			// Each point sits 2 units inside the middle of one body edge. For example, a body at
			// (10,20) of size 40×30 gives left (12,35), right (48,35), top (30,22) and bottom
			// (30,48).
			Point2 leftPoint = new Point2(bodyView.getX() + 2.0, bodyView.getY() + bodyView.getHeight() / 2.0);
			Point2 rightPoint =
					new Point2(bodyView.getX() + bodyView.getWidth() - 2.0, bodyView.getY() + bodyView.getHeight() / 2.0);
			Point2 topPoint = new Point2(bodyView.getX() + bodyView.getWidth() / 2.0, bodyView.getY() + 2.0);
			Point2 bottomPoint =
					new Point2(bodyView.getX() + bodyView.getWidth() / 2.0, bodyView.getY() + bodyView.getHeight() - 2.0);

			outlineView.setPoints(computeOutlinePoints(leftPoint, rightPoint, topPoint, bottomPoint));
		}
	}

	protected abstract Point2[] computeOutlinePoints(Point2 leftPoint, Point2 rightPoint, Point2 topPoint, Point2 bottomPoint);

	private void updateHeaderLabel() {
		PinPresentation model = (PinPresentation) ((PresentationModel) getModel()).getPresentation();
		
		PresentationModel pm = new PresentationModel(model.getModelElement(), model.getHeaderLabel());
		headerLabel.setModel(pm);
		
		String name = model.getLabel();
		
		// The header is hidden when the label text is null or empty, even if the presentation
		// itself is visible.
		headerLabel.setVisible(StringUtils.isNotEmpty(name) && model.isVisible());
		headerLabel.setText(name);
		// The shown text comes from the presentation's label, while editing starts from the "name
		// : type" string of getDisplayName.
		headerLabel.setEditText(getDisplayName());
		headerLabel.setFont(model.getFont());
		
		if (model.getHeaderLabel().isFixedWidth()) {							
			headerLabel.setTrimmed(false);
		} else {
			headerLabel.setTrimmed(true);								
		}
		
		headerLabel.setBounds(model.getHeaderLabel().getBounds());
	}
	
	/**
	 * For an ObjectNode named "in" with type Integer this returns "in : Integer". With no name and
	 * no type it returns " : ", and for any other element it returns "".
	 */
	public String getDisplayName() {
		PinPresentation model = (PinPresentation) ((PresentationModel) getModel()).getPresentation();
		if (model.getModelElement() instanceof ObjectNode) {
			ObjectNode node = (ObjectNode) model.getModelElement();
			String name = Strings.nullToEmpty(node.getName()) + " : ";
			Type type = node.getType();
			if (type == null) {
				return name;
			}
	
			return name + Objects.toString(type.getName(), "");
		}
		return "";
	}

	private void clearState() {

	}

	@SuppressWarnings("unused")
	private State findState() {
		return null;
	}

	private void updateBody() {
		PinPresentation model = (PinPresentation)((PresentationModel) getModel()).getPresentation();
		
		bodyView.setModel(getModel());
		
		Point2 location = model.getLocation();
		double width = model.getWidth();
		double height =	model.getHeight();

		bodyView.setLocation(location.x, location.y);
		bodyView.setWidth(width);
		bodyView.setHeight(height);
	}
	
	/**
	 * Returns true only when the pin has labels, the given presentation is non-null and visible,
	 * and its text is non-empty. In every other case the label is unbound, hidden and shrunk to
	 * zero bounds. The shown path always sets the label non-editable; callers re-enable editing
	 * themselves.
	 */
	protected boolean updateLabel(BindingLabelFigure label, LabelPresentation needed) {
		PinPresentation model = (PinPresentation) getPresentation();
		
		if (model.hasLabels() && needed != null && needed.isVisible()) {
			String labelText = needed.getLabel();

			// an empty label is not shown
			if (!Strings.isNullOrEmpty(labelText)) {
				label.setModel(new PresentationModel(model.getModelElement(), needed));
				label.setVisible(true);
				label.setFocused(true);
				label.setEditable(false);
				label.setText(labelText);
				label.setFont(needed.getFont());

				if (needed.isFixedWidth()) {							
					label.setTrimmed(false);
				} else {
					label.setTrimmed(true);								
				}

				label.setBounds(needed.getBounds());
				
				return true;
			}
		}

		label.setModel(null);
		
		label.setVisible(false);
		label.setFocused(false);
		label.setBounds(0, 0, 0, 0);
		
		return false;
	}
	
	private void updateNameLabel() {
		PinPresentation model = (PinPresentation) getPresentation();
		LabelPresentation needed = model.getNameLabel();
		updateLabel(nameLabel, needed);
	}
	
	private void updateValueLabel() {
		PinPresentation model = (PinPresentation) getPresentation();
		LabelPresentation needed = model.getValueLabel();
		boolean updated = updateLabel(valueLabel, needed);
		
		if (updated) {
			valueLabel.setEditable(true);
			// The value label is rebound to the ValueSpecification held by the label presentation
			// rather than to the pin's element, and its edit text is that value's string, or ""
			// when the value is null.
			ValueSpecification value = (ValueSpecification) needed.getModelElement();
			valueLabel.setEditText(value != null ? value.stringValue() : "");
			valueLabel.setModel(new PresentationModel(value, needed));
		}
	}
	
	private void updateExtraLabel() {
		PinPresentation model = (PinPresentation) getPresentation();
		LabelPresentation needed = model.getExtraLabel();
		updateLabel(extraLabel, needed);
	}

	/**
	 * The body sits one level below the node's depth and every other child two levels below; a
	 * node at depth 10 gives a body at 9 and the outline and labels at 8.
	 */
	public void updateDepths() {
		int depth = this.getDepth();
		bodyView.setDepth(depth - 1);
		if (outlineView != null) {
			outlineView.setDepth(depth - 2);
		}
		headerLabel.setDepth(depth - 2);
		nameLabel.setDepth(depth - 2);
		valueLabel.setDepth(depth - 2);
		extraLabel.setDepth(depth - 2);
	}

	public void applyStyle() {
		RectPresentation model = (RectPresentation) ((PresentationModel) getModel()).getPresentation();

		WidgetColor borderStyle = ViewStyles.getLineColor(model);

		// The header keeps its current line colour when the style provides none.
		if (borderStyle != null) {
			headerLabel.setLineColor(borderStyle);
		}

		headerLabel.setSpacing(DEFAULT_SPACING);

		bodyView.setHorizontalAnchor(DEFAULT_ALIGN);
		bodyView.setSpacing(DEFAULT_SPACING);
		bodyView.setColor(ViewStyles.getFillColor(model));
		bodyView.setLayer(DEFAULT_LAYER);

		if (outlineView != null) {
			outlineView.setHorizontalAnchor(DEFAULT_ALIGN);
			outlineView.setSpacing(DEFAULT_SPACING);
			// The outline uses the body's fill colour, so both are drawn in the same colour.
			outlineView.setColor(ViewStyles.getFillColor(model));
			outlineView.setLayer(DEFAULT_LAYER);
		}

		nameLabel.setHorizontalAnchor(DEFAULT_ALIGN);
		nameLabel.setSpacing(DEFAULT_SPACING);
		
		valueLabel.setHorizontalAnchor(DEFAULT_ALIGN);
		valueLabel.setSpacing(DEFAULT_SPACING);
		
		extraLabel.setHorizontalAnchor(DEFAULT_ALIGN);
		extraLabel.setSpacing(DEFAULT_SPACING);
	}

	/**
	 * The outline is never passed to the base handling, so it is kept out of the usual child
	 * processing.
	 */
	@Override
	public void handleChild(ChildNode child) {
		if (child != outlineView) {
			super.handleChild(child);
		}
	}

	/**
	 * Gives the body and the four labels the same handle mode; the outline is left as it is.
	 */
	public void hideHandles() {
		bodyView.setHandleMode((byte) 1);
		headerLabel.setHandleMode((byte) 1);
		nameLabel.setHandleMode((byte) 1);
		valueLabel.setHandleMode((byte) 1);
		extraLabel.setHandleMode((byte) 1);
	}

	protected void refreshAll() {
		refreshStyles();
		refreshLayout();
	}

	/**
	 * Attachments are refreshed before the edge, so an override of updateAttachmentsHook can
	 * affect the position that updateEdge computes.
	 */
	protected void updateRoute() {
		updateAttachments();
		updateEdge();

		setLabelDepth(this.getDepth() - 2);
	}

	private void updateAttachments() {
		updateAttachmentsHook();
	}

	protected void updateAttachmentsHook() {

	}

	/**
	 * When no route position exists, the tool is removed and the field cleared, so later updates
	 * skip it. Otherwise the tool is registered again and anchored at the new position.
	 */
	protected void updateEdge() {
		if (edgeView != null) {
			Point2 routePoint = computeEdgeRoute();

			if (routePoint == null) {
				this.removeTool(edgeView);
				edgeView = null;
			} else {
				this.registerTool(edgeView);
				edgeView.setAnchor(routePoint);
			}
		}
	}

	/**
	 * Places the edge tool against the pin's rectangle presentation through
	 * LabelPlacement.rectLabelPosition.
	 */
	private Point2 computeEdgeRoute() {
		RectPresentation presentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
		return LabelPlacement.rectLabelPosition(presentation, edgeView);
	}
}
