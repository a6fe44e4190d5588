package app.diagram.view;

import java.util.Map;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.Insets;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PortPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;

/**
 * View for a {@code Port}.
 */
public class PortView extends BaseNodeView {

	/**
	 * A {@code BadgeFigure} representing this view's body.
	 */
	protected BadgeFigure body;

	// render attribute
	/**
	 * The render value to use for the body.
	 */
	protected static final byte BODY_MODE = 2;

	/**
	 * The render value to use for the label.
	 */
	protected static final byte LABEL_MODE = 2;

	/**
	 * The render value to use for the stroke.
	 */
	protected static final byte STROKE_MODE = 2;

	/**
	 * The render value to use for the fill.
	 */
	protected static final byte FILL_MODE = 7;

	/**
	 * Created lazily by ensureConnectorButton(); set back to null whenever the tool has no
	 * position, so the next toolbar update creates a new one.
	 */
	private ActivityNodeBadge connectorTool;

	/**
	 * Creates a PortView with presentation {@code newPresentation}.
	 *
	 * @param newPresentation the presentation of this view.
	 */
	public PortView(PortPresentation newPresentation) {
		setModel(new PresentationModel(newPresentation.getModelElement(), newPresentation));
		setDepth(newPresentation.getDepth());
		// rebuild() must run before update(), because update() and updateDepth() use body and
		// label without null checks.
		rebuild();
		this.update();
	}

	/**
	 * Recreates the figures of this view.
	 */
	public void rebuild() {
		// The body and label are created before styling, because applyStyle() and applyLayer()
		// call them directly.
		ensureBody();
		ensureLabel();
		prepareLabels();
		applyStyle();
		applyLayer();
	}

	/**
	 * Creates this view's body figure.
	 */
	protected void ensureBody() {
		if (body == null) {
			body = new BadgeFigure();

			body.setFilled(true);
			body.setAlignment(2);
			body.setFlags(0 | 1 | 4);
			body.setModel(getModel());
			body.setLineStyle(0);
			body.addListener(body);
			body.addListener(this);
			addChild(body);
		}
	}

	/**
	 * Creates this view's label figure.
	 */
	private void ensureLabel() {
		if (label == null) {
			PortPresentation p = (PortPresentation) ((PresentationModel) getModel()).getPresentation();
			int flags = 0 | 0x40 | 4 | 0x80;
			label = DiagramFactory.getInstance().createLabel();
			label.setCustomColor(false);
			PresentationModel labelPresentation = new PresentationModel(p.getModelElement(), p.getNameLabel());
			label.setModel(labelPresentation);
			label.setFlags(flags);
			label.setLineWidth(0.0F);
			addChild(label);
		}
	}

	@Override
	protected void updateTools() {
		ensureToolbarConnector();
		updateConnectorTool();
		// The toolbar is drawn four depth steps below the view; the body uses one step and the
		// label two.
		setToolDepth(getDepth() - 4);
	}

	/**
	 * Create and show the connector tool button if needed.
	 */
	protected void ensureToolbarConnector() {
		ensureConnectorButton();
	}

	protected void ensureConnectorButton() {
		if (connectorTool == null) {
			connectorTool = createToolItem(new IconHandle((ImageIcon) IconProvider.getConnectorIcon()),
					connectorActionLabel());
			// createToolItem() can be overridden, so its result is checked for null before it is
			// configured.
			if (connectorTool != null) {
				connectorTool.setAutoHide(true);
				connectorTool.setOrientation(0);
			}
		}
		// Registration happens on every call, including when the tool is null.
		registerTool(connectorTool);
	}

	protected String connectorActionLabel() {
		return MessageBundle.getBundle().getString("diagramview.modetoolbar.connector.action");
	}

	/**
	 * Creates the toolbox tool button item.
	 *
	 * @param iconHandle the tool's icon
	 * @param action     the tool's action
	 * @return the button
	 */
	protected ActivityNodeBadge createToolItem(IconHandle iconHandle, String action) {
		return new ActivityNodeBadge(iconHandle, action, 1);
	}

	/**
	 * Updates the connector tool button.
	 */
	private void updateConnectorTool() {
		if (connectorTool != null) {
			Point2 p = findConnectorEnd();
			if (p == null) {
				// With no position the tool is hidden and dropped; ensureConnectorButton() builds
				// a fresh one next time.
				removeTool(connectorTool);
				connectorTool = null;
			} else {
				showTool(connectorTool);
				connectorTool.setLocation(p);
			}
		}
	}

	/**
	 * Finds the location of the connector endpoint.
	 *
	 * @return the location
	 */
	private Point2 findConnectorEnd() {
		PortPresentation presentation = (PortPresentation) ((PresentationModel) getModel()).getPresentation();
		// A hidden port gets no connector tool. A null presentation skips this check and is passed
		// on to findToolPosition().
		if (presentation != null && !presentation.isVisible()) {
			return null;
		}

		return LabelPlacement.rectLabelPosition(presentation, connectorTool);
	}

	/**
	 * Updates this view when its model notifies a change.
	 */
	public void handleNotification(Notifier model, Object arg) {
		PortPresentation p = (PortPresentation) ((PresentationModel) getModel()).getPresentation();
		// Notifications for a presentation that is no longer valid are ignored rather than
		// rebuilding the view.
		if (!p.isValid()) {
			return;
		}
		update();
	}

	/**
	 * Updates the highlightedness of this view.
	 *
	 * @param b the flag indicating if it is highlighted
	 */
	@Override
	public void setHighlighted(boolean b) {
		if (body != null) {
			body.setHighlighted(b);
		}
		update();
	}

	/**
	 * Updates the view based on the state of its {@code Port}.
	 */
	public void update() {
		PortPresentation p = (PortPresentation) ((PresentationModel) getModel()).getPresentation();
		// The model is replaced on every update, so the body and the label can be given fresh
		// PresentationModel objects.
		setModel(new PresentationModel(p.getModelElement(), p));
		setDepth(p.getDepth());
		updateDepth();
		rebuild();
		updateBody();
		updateLabel();
		updateTools();
		updateStereotypeLabels();

	}

	/**
	 * Updates the label of this view.
	 */
	protected void updateLabel() {
		PortPresentation p = (PortPresentation) ((PresentationModel) getModel()).getPresentation();

		PresentationModel labelPresentation = new PresentationModel(p.getModelElement(), p.getNameLabel());
		label.setModel(labelPresentation);

		String labelText = p.getLabel();

		// The label is shown and hit-testable only when its text is non-empty and the port is
		// shown. getLabel() must not return null here.
		label.setVisible(!labelText.equals("") && p.isVisible());
		label.setActive(!labelText.equals("") && p.isVisible());
		label.setText(labelText);
		label.setEditText(java.util.Objects.toString(p.getName(), ""));

		label.setFont(p.getFont());
		// update color
		if (label != null) {
			if (p.getNameLabel().isDefaultColor()) {
				label.setCustomColor(false);
			} else {
				label.setCustomColor(true);
			}
		}
		label.setPadding(p.getNameLabel().getTextPadding());
	}

	/**
	 * Updates the location and size of the body.
	 */
	protected void updateBody() {
		PortPresentation presentation = (PortPresentation) ((PresentationModel) getModel()).getPresentation();

		body.setModel(getModel());
		Point2 origin = presentation.getLocation();
		double w = presentation.getWidth();
		double h = presentation.getHeight();

		body.setLocation(origin.x, origin.y);
		body.setWidth(w);
		body.setHeight(h);

		body.setVisible(presentation.isVisible());
		body.setActive(presentation.isVisible());
	}

	/**
	 * Updates the depth of this view.
	 */
	public void updateDepth() {
		// Example: with view depth 10, the body gets 9 and the label gets 8.
		int depth = getDepth();
		body.setDepth(depth - 1);
		label.setDepth(depth - 2);
	}

	public void applyStyle() {
		RectPresentation p = (RectPresentation) ((PresentationModel) getModel()).getPresentation();

		Insets labelPadding = ViewStyles.getPadding(p);
		if (labelPadding != null) {
			label.setPadding(labelPadding);
		}

		label.setRenderMode(LABEL_MODE);

		// STROKE_MODE is passed here as the label alignment value, not as a stroke setting.
		body.setLabelAlignment(STROKE_MODE);

		body.setRenderMode(BODY_MODE);
		body.setPadding(ViewStyles.getPadding(p));
		body.setLineStyle(FILL_MODE);

		setDrawModes(BODY_MODE, STROKE_MODE);
	}

	/**
	 * Applies this view's layer.
	 */
	public void applyLayer() {
		body.setLayer((byte) 1);
		label.setLayer((byte) 1);
	}

	protected void initChildren() {
		createStereotypeLabels();
		buildBindingLabels();
	}

	protected int getChildFlags() {
		return 0 | 0x40 | 4;
	}

	/**
	 * Binds the labels to the port's bindings, in order.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void syncLabels(Element newOwner, Presentation newPresentation) {
		PortPresentation port = (PortPresentation) ((PresentationModel) getModel()).getPresentation();
		// Bindings are matched to labelFigures by iteration position, so labelFigures must hold at least
		// as many BindingLabelFigure entries as there are bindings.
		Map<?, EObject> labelMap = (Map<?, EObject>) port.getLabelMap();
		int i = 0;
		for (Map.Entry<?, EObject> e : labelMap.entrySet()) {
			EObject labelOwner = e.getValue();
			BindingLabelFigure labelFigure = labelFigures.get(i);
			LabelPresentation labelPresentation = port.getLabelAt(i);
			PresentationModel labelProxy = (PresentationModel) labelFigure.getModel();
			// The model is replaced only when the presentation or the owner actually changed,
			// which avoids needless rebinding.
			if (labelProxy == null || labelProxy.getPresentation() != labelPresentation
					|| labelProxy.getModelElement() != labelOwner) {
				labelFigure.setModel(new PresentationModel(labelOwner, labelPresentation));
			}
			i++;
		}
	}
}
