/*
 * Draws a UML object node on a diagram and rebuilds its child figures each time update() runs.
 * update() first creates any missing figures through ensureFigures, then picks one of three
 * layouts from the presentation's notation and the node's type, then places the stereotype, top,
 * value and bottom labels and the badge tool. Figures are created lazily and kept in fields. The
 * icon layout removes the state compartment and the boxed layout removes the icon, so either field
 * may be null until the next ensure call. Depths and layers are set relative to the view's own
 * depth, so labels sit above the compartment, which sits above the body.
 */
package app.diagram.view;

import com.google.common.base.Strings;

import java.util.Objects;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.ConfigDefaults;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ObjectNodeChecks;
import net.dalvavo.jmodel.ObjectNodePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.ValueSpecification;

public class ObjectNodeView extends NodeView {

	/**
	 * Created by ensureStateBox and dropped by removeStateBox, so it can be null between those
	 * calls.
	 */
	protected BadgeFigure stateCompartment;

	/**
	 * Placed by configureStereotypeLabel in the band directly above the name label, with the same
	 * x and width.
	 */
	protected BindingLabelFigure stereotypeLabel;

	/**
	 * The top, value and bottom labels are filled or hidden by configureLabel from the matching
	 * label presentation on each update.
	 */
	private BindingLabelFigure topLabel;

	/**
	 * Unlike the other two labels, this one takes its text from the bound ValueSpecification and
	 * sizes itself to that text.
	 */
	private BindingLabelFigure valueLabel;

	private BindingLabelFigure bottomLabel;

	private BindingLabelFigure contentView;

	/**
	 * Its class must match the node's type, ActorIconView for an Actor and InterfaceIconView for
	 * an Interface; ensureIcon discards it when hasMatchingIcon finds a mismatch.
	 */
	private ClassifierBaseView iconView;

	/**
	 * Created by createIcon; showIconOnlyLayout moves it so the icon is centred horizontally on
	 * the node.
	 */
	private ObjectNodePresentation iconPresentation;

	/**
	 * Rebuilt on every updateTools call and set back to null when LabelPlacement finds no position
	 * for it.
	 */
	protected ActivityNodeBadge badge;

	/**
	 * Static, so one array is shared by every ObjectNodeView and replaced for all of them by
	 * setSharedArgs.
	 */
	private static Object[] sharedArgs;

	/**
	 * Read once when the class loads; computeNameBounds insets the name label by this amount on
	 * both the left and the right.
	 */
	private static final double horizontalOffset =
		ConfigDefaults.readDouble("default_offset.object_flow_state.horizontal_offset");

	/**
	 * These codes are passed unchanged to the figures' anchor and layout setters in styleIcon and
	 * applyStyles.
	 */
	protected static final byte topAlignment = 2;

	protected static final byte leftAlignment = 2;

	protected static final byte layoutMode = 7;

	protected static final byte anchorMode = 2;

	protected static final boolean flagEnabled = false;

	public ObjectNodeView(ObjectNodePresentation presentation) {
		super(presentation);
	}

	@Override
	public void setHighlighted(boolean flag) {
		if (stateCompartment != null) {
			stateCompartment.setHighlighted(flag);
		}
		update();
	}

	@Override
	public void update() {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

		// The depth must be set before ensureFigures, because arrangeLayers derives every child
		// depth from getDepth().
		setDepth(presentation.getDepth());
		ensureFigures();
		// Notation 1 with an icon node uses the icon layout, and notation 2 with a plain layout
		// uses the inherited default. Every other case gets the boxed layout with a state
		// compartment.
		if (nodePresentation.getNotation() == 1
			&& ObjectNodeChecks.isIconNode((ObjectNode) presentation.getModelElement())) {
			showIconOnlyLayout();
		} else if (nodePresentation.getNotation() == 2 && isPlainLayout()) {
			showDefaultLayout();
		} else {
			showNodeLayout();
			styleNameLabel();
			refreshLayout();
		}

		// The labels are configured after the layout because the stereotype bounds are taken from
		// the name label's final bounds.
		configureStereotypeLabel();
		configureTopLabel();
		configureValueLabel();
		configureBottomLabel();
		updateTools();
		updateBounds();
		setSelectedState();
	}

	@Override
	protected double getBaseOffset() {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

		return super.getBaseOffset() + presentation.getHeaderHeight();
	}

	private void layoutLabel() {
		double labelBottom = 0.0;
		double centerX = this.nodePresentation.getLocation().x + this.nodePresentation.getWidth() / 2.0;
		double labelWidth = this.nodePresentation.getWidth() - 20.0;
		double labelLeft = centerX - labelWidth / 2;

		double nameBottom = this.nameLabel.getTop() + this.nameLabel.getHeight();
		if (this.stereotypeLabel.isVisible()) {
			double stereotypeBottom = this.stereotypeLabel.getTop() + this.stereotypeLabel.getHeight();
		}
	};

	private void showIconOnlyLayout() {
		ensureIcon();
		setIconShown(true);
		setStateBoxShown(false);

		syncCompartmentBounds();
		refreshIconLayout();

		Point2 origin = nodePresentation.getLocation();
		// For a node at x = 100, 80 wide, with an Actor type (icon width 20), the icon goes to x =
		// 100 + (80 - 20) / 2 = 130 at the node's own y.
		iconPresentation.setLocation(new Point2(origin.x + (nodePresentation.getWidth() - iconWidth()) / 2.0, origin.y));
		iconView.update();
	}

	private void refreshIconLayout() {
		layoutIcon();
	}

	private double iconWidth() {
		// Actor and Interface icons are both 20 wide. Any other type, or no type, gives 0.
		double width = 0;
		Type type = getNodeType();
		if (type instanceof Actor) {
			width = 20.0;
		} else if (type instanceof Interface) {
			width = 20.0;
		}
		return width;
	}

	private void syncCompartmentBounds() {
		Point2 origin = nodePresentation.getLocation();
		// The body figure is made to cover exactly the presentation's location and size.
		bodyFigure.setLocation(origin.x, origin.y);
		bodyFigure.setWidth(nodePresentation.getWidth());
		bodyFigure.setHeight(nodePresentation.getHeight());
	}

	@Override
	protected void showDefaultLayout() {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

		// The presentation font is applied to the name label before the inherited layout runs.
		nameLabel.setFont(presentation.getFont());
		super.showDefaultLayout();
	}

	@Override
	protected void hideFigures() {
		// Removes both the state compartment and the icon, and hides the labels.
		setStateBoxShown(false);
		setIconShown(false);
		setLabelsVisible(false);
	}

	private void setIconShown(boolean flag) {
		// Showing the icon removes the state compartment and hides the labels. Hiding it removes
		// the icon figure.
		if (flag == true) {
			resetFigures();
			setContentVisible(true);
			removeStateBox();
			if (iconView != null) {
				iconView.setVisible(flag);
			}
			setLabelsVisible(false);
		} else {
			removeIcon();
		}
	}

	private void setStateBoxShown(boolean flag) {
		// Showing the box removes the icon, while hiding it removes the compartment. In both cases
		// the labels' visibility follows the flag.
		if (flag == true) {
			resetFigures();
			resetLabels();
			removeIcon();
			if (stateCompartment != null) {
				stateCompartment.setVisible(flag);
				stateCompartment.setFilled(flag);
				stateCompartment.setBordered(flag);
			}
		} else {
			removeStateBox();
		}

		setLabelsVisible(flag);
	}

	private void removeStateBox() {
		if (stateCompartment != null) {
			removeChild(stateCompartment);
			stateCompartment = null;
		}
	}

	private void arrangeDepths() {
		// At view depth 5 the body goes to 4 and the icon to 3.
		bodyFigure.setDepth(getDepth() - 1);
		iconView.setDepth(getDepth() - 2);
	}

	private void resetLayers() {
		// The icon's layer is one above the body's.
		bodyFigure.setLayer((byte) 1);
		iconView.setLayer((byte) 2);
		setPriority((byte) 1);
	}

	private void styleIcon() {
		iconView.setLayoutMode(layoutMode);
		iconView.setVerticalAnchor(topAlignment);
		iconView.setStyle(ViewStyles.getIconStyle(nodePresentation));
		bodyFigure.setHorizontalAnchor(leftAlignment);
	}

	private void showStateBox() {
		if (stateCompartment != null) {
			ObjectNodePresentation presentation =
				(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

			Point2 position = presentation.getLocation();
			// The box is widened to fit the content plus 20. For example, width 60 with content 70
			// gives max(60, 90) = 90.
			double width = Math.max(presentation.getWidth(), presentation.getContentWidth() + 20.0);
			double height = presentation.getHeight();

			stateCompartment.setVisible(true);
			stateCompartment.setFilled(true);
			stateCompartment.setBordered(true);
			stateCompartment.setBounds(position.x, position.y, width, height);
		}
	}

	private void ensureIcon() {
		initChildren();
		// An icon whose class no longer fits the node's type is discarded here, so a type change
		// leads to a fresh icon below. For a type that is neither Actor nor Interface, the check
		// fails and the icon is removed on every call.
		if (hasMatchingIcon() == false) {
			removeIcon();
		}
		if (iconView == null
			&& nodePresentation.getNotation() == 1
			&& ObjectNodeChecks.isIconNode((ObjectNode) nodePresentation.getModelElement()) == true) {

			PresentationModel model = (PresentationModel) getModel();
			iconView = createIcon();
			iconView.setOwnerDepth(2);

			// The icon gets its own child model tagged "object" that wraps this view's model.
			PresentationModel iconModel = new PresentationModel(model);
			iconModel.setUserObject("object");
			iconView.setModel(iconModel);
			iconView.setBordered(true);
			// The icon is added both under the body figure and as a direct child of this view.
			bodyFigure.addChild(iconView);
			addChild(iconView);
		}
		styleIcon();
		resetLayers();
		arrangeDepths();
	}

	private ClassifierBaseView createIcon() {
		// Returns null unless the notation is 1 and the type is an Actor or an Interface.
		ClassifierBaseView icon = null;
		Type type = getNodeType();
		if (nodePresentation.getNotation() == 1) {
			iconPresentation = JmodelFactory.INSTANCE.createObjectNodePresentation();
			// The icon's size is stored as its location, so an Actor gives (20, 25) and an
			// Interface gives (20, 20).
			iconPresentation.setLocation(new Point2(iconWidth(), iconHeight()));

			if (type != null) {
				if (type instanceof Actor == true) {
					icon = new ActorIconView(nodePresentation);
				} else if (type instanceof Interface == true) {
					icon = new InterfaceIconView(nodePresentation);
				}
			}
		}
		return icon;
	}

	private double iconHeight() {
		// Actor icons are 25 high and Interface icons 20. Any other type, or no type, gives 0.
		double height = 0;
		Type type = getNodeType();
		if (type instanceof Actor) {
			height = 25.0;
		} else if (type instanceof Interface) {
			height = 20.0;
		}
		return height;
	}

	private boolean hasMatchingIcon() {
		// Returns false whenever the type is neither Interface nor Actor, including when there is
		// no type.
		Type type = getNodeType();
		if (type instanceof Interface) {
			return iconView instanceof InterfaceIconView;
		} else if (type instanceof Actor) {
			return iconView instanceof ActorIconView;
		} else {
			return false;
		}
	}

	private void removeIcon() {
		if (iconView != null) {
			removeChild(iconView);
			iconView = null;
		}
	}

	private Type getNodeType() {
		// Returns null when the presentation has no model element.
		ObjectNode node = (ObjectNode) nodePresentation.getModelElement();
		if (node == null) {
			return null;
		}
		return node.getType();
	}

	@Override
	public void handleNotification(Notifier notifier, Object event) {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();
		// An invalid presentation ignores the notification without rebuilding anything.
		if (!presentation.isValid()) {
			return;
		}
		// remember the dirty state, update() rebuilds the figures
		boolean dirty = false;
		if (bodyFigure != null) {
			dirty = bodyFigure.isDirty();
		} else if (bodyFigure == null) {
			dirty = stateCompartment.isDirty();
		}
		update();

		// The dirty flag was read before update(), so the highlight applies to the rebuilt
		// figures.
		if (dirty) {
			refreshStateBox();
		}
	}

	private void refreshStateBox() {
		// Highlights the body, or the compartment when there is no body, but only while the name
		// label is not dirty.
		if (!nameLabel.isDirty()) {
			if (bodyFigure == null) {
				stateCompartment.setHighlighted(true);
			} else {
				bodyFigure.setHighlighted(true);
			}
		}
	}

	protected void ensureFigures() {
		// The state box is created before the name and stereotype labels because
		// ensureStereotypeLabel adds itself to stateCompartment. Styles, layers and depths are
		// applied last because they touch every label.
		initChildren();
		ensureStateBox();
		ensureNameLabel();
		ensureStereotypeLabel();
		ensureTopLabel();
		ensureValueLabel();
		ensureBottomLabel();
		updateBounds();
		bindObject(getNodeType());
		applyStyles();
		setRelativeLayers();
		arrangeLayers();
	}

	@Override
	protected PresentationModel createModel() {
		PresentationModel model = super.createModel();
		// The created model is tagged "object", the same tag ensureIcon gives the icon's child
		// model.
		if (model != null) {
			model.setUserObject("object");
		}
		return model;
	}

	private void ensureContentView() {
		PresentationModel model = (PresentationModel) getModel();
		ObjectNodePresentation presentation = (ObjectNodePresentation) model.getPresentation();
		// Created only once, with wrapping on and no interaction or focus, and this view is
		// registered as its listener.
		if (contentView == null) {
			contentView = DiagramFactory.getInstance().createLabel(model);
			contentView.setFlags(0 | 0x40);
			contentView.setWrapped(true);
			contentView.setModel(model);
			contentView.setMargin(0f);
			contentView.setFont(presentation.getFont());
			contentView.setLayer((byte) 1);
			contentView.setInteractive(false);
			contentView.addListener(this);
			contentView.setFocusable(false);
			addChild(contentView);
		}
	}

	private void ensureStereotypeLabel() {
		// Depends on stateCompartment being non-null, which ensureFigures provides by calling
		// ensureStateBox first.
		if (stereotypeLabel == null) {
			stereotypeLabel = DiagramFactory.getInstance().createLabel();
			stereotypeLabel.setAlignment((byte) 1);
			stereotypeLabel.setDepth(-2);
			stereotypeLabel.setMargin(0f);
			stereotypeLabel.setWrapped(true);
			stereotypeLabel.setFlags(0 | 0x40 | 0x80);
			stateCompartment.addChild(stereotypeLabel);
			addChild(stereotypeLabel);
		}
	}

	private void ensureNameLabel() {
		if (nameLabel == null) {
			nameLabel = DiagramFactory.getInstance().createLabel();
			// Content assist is wired up only when the created label is a LiteralAdapter.
			if (nameLabel instanceof LiteralAdapter) {
				LiteralAdapter adapter = (LiteralAdapter) nameLabel;
				adapter.setupAssist(
					OperationCompletionSource.getInstance(),
					ContentAssistKinds.ABOVE,
					ContentAssistFactory.getInstance().createProvider(),
					CompletionRenderers.getInstance().createNameRenderer());
			}
			// The preference is read only when the label is created; configureNameLabel reads it
			// again on every boxed update.
			if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation") == true) {
				nameLabel.setStereotypeDecorated(true);
			}
			setNameModel();
			nameLabel.setAlignment((byte) 1);
			nameLabel.setMargin(0f);
			nameLabel.setWrapped(false);
			int flags = 0 | 0x40 | 0x80;
			// Flag 4 is added only for notation 0 here, while styleNameLabel always includes it.
			if (nodePresentation.getNotation() == 0) {
				flags |= 4;
			}
			nameLabel.setFlags(flags);
			nameLabel.setFlags(flags);
			bodyFigure.addChild(nameLabel);
			addChild(nameLabel);
		}
	}

	private void ensureTopLabel() {
		if (topLabel == null) {
			topLabel = DiagramFactory.getInstance().createLabel();
			topLabel.setAlignment((byte) 1);
			topLabel.setFlags(1073741892);
			topLabel.setDepth(-2);
			topLabel.setMargin(0f);
			topLabel.setWrapped(false);
			// The top and bottom labels keep the bounds given by their presentation, while the
			// value label sizes itself.
			topLabel.setAutoSize(false);
			topLabel.setSelectable(false);
			addChild(topLabel);
		}
	}

	private void ensureValueLabel() {
		if (valueLabel == null) {
			valueLabel = DiagramFactory.getInstance().createLabel();
			valueLabel.setAlignment((byte) 1);
			valueLabel.setFlags(1073741892);
			valueLabel.setDepth(-2);
			valueLabel.setMargin(0f);
			valueLabel.setWrapped(false);
			valueLabel.setAutoSize(true);
			valueLabel.setSelectable(false);
			addChild(valueLabel);
		}
	}

	private void ensureBottomLabel() {
		if (bottomLabel == null) {
			bottomLabel = DiagramFactory.getInstance().createLabel();
			bottomLabel.setAlignment((byte) 1);
			bottomLabel.setFlags(1073741892);
			bottomLabel.setDepth(-2);
			bottomLabel.setMargin(0f);
			bottomLabel.setWrapped(false);
			bottomLabel.setAutoSize(false);
			bottomLabel.setSelectable(false);
			addChild(bottomLabel);
		}
	}

	private void setNameModel() {
		// The name label gets its own child model tagged "name" that wraps this view's model.
		PresentationModel model = (PresentationModel) getModel();
		PresentationModel nameModel = new PresentationModel(model);
		nameModel.setUserObject("name");
		nameLabel.setModel(nameModel);
	}

	private void ensureStateBox() {
		PresentationModel model = (PresentationModel) getModel();
		if (stateCompartment == null) {
			int flags = 0 | 4 | 1;
			stateCompartment = new BadgeFigure();
			stateCompartment.setFlags(flags);
			stateCompartment.setOpaque(true);
			stateCompartment.setModel(model);
			stateCompartment.setDepth(-1);
			stateCompartment.setOwnerDepth(2);
			// The compartment is registered as a listener on itself.
			stateCompartment.addListener(stateCompartment);
			bodyFigure.addChild(stateCompartment);
			addChild(stateCompartment);
		}
	}

	public void applyStyles() {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

		// Every label and the compartment get the same top and left anchor codes. The name text
		// style is set only when ViewStyles returns one.
		stateCompartment.setVerticalAnchor(topAlignment);
		stateCompartment.setLineWidth(ViewStyles.getIconStyle(presentation));
		stateCompartment.setHorizontalAnchor(leftAlignment);
		stateCompartment.setLayoutMode(layoutMode);
		bodyFigure.setHorizontalAnchor(leftAlignment);
		nameLabel.setVerticalAnchor(topAlignment);
		nameLabel.setHorizontalAnchor(leftAlignment);
		WidgetStyle style = ViewStyles.getStyle(presentation);
		if (style != null) {
			nameLabel.setTextStyle(style);
		}
		topLabel.setVerticalAnchor(topAlignment);
		topLabel.setHorizontalAnchor(leftAlignment);
		valueLabel.setVerticalAnchor(topAlignment);
		valueLabel.setHorizontalAnchor(leftAlignment);
		bottomLabel.setVerticalAnchor(topAlignment);
		bottomLabel.setHorizontalAnchor(leftAlignment);
		setBoundsAlignment(topAlignment, leftAlignment);
	}

	public void setRelativeLayers() {
		bodyFigure.setLayer((byte) 1);
		// The compartment is on layer 3, above the body and labels, which are all on layer 1.
		stateCompartment.setLayer((byte) 3);
		nameLabel.setLayer((byte) 1);
		topLabel.setLayer((byte) 1);
		valueLabel.setLayer((byte) 1);
		bottomLabel.setLayer((byte) 1);
		setPriority((byte) 1);
	}

	public void arrangeLayers() {
		// At view depth 10 the body stays at 10, the compartment goes to 9, and every label to 8.
		int depth = getDepth();
		bodyFigure.setDepth(depth);
		stateCompartment.setDepth(depth - 1);
		nameLabel.setDepth(depth - 2);
		topLabel.setDepth(depth - 2);
		valueLabel.setDepth(depth - 2);
		bottomLabel.setDepth(depth - 2);
		setLabelDepth(depth - 2);
		setContentDepth(depth);
		setIconDepth(depth);
	}

	public void showNodeLayout() {
		// Shows the compartment, then sizes it from the presentation before the layout refresh.
		setStateBoxShown(true);
		showStateBox();
		refreshLayout();
	}

	public void styleNameLabel() {
		// The same flags are used whether or not the notation is 0.
		int flags = 0 | 0x40 | 0x80 | 4;
		nameLabel.setFlags(flags);
		nameLabel.setFlags(flags);
		configureNameLabel();
	}

	private Area computeNameBounds() {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

		double height = presentation.getNameHeight();
		// For location x = 100, horizontal offset 5, width 80 and content width 70, the width is
		// max(80, 90) - 10 = 80 and x is 105.
		double x = presentation.getLocation().x + horizontalOffset;
		double y = getBaseOffset() + presentation.getTopOffset();
		double width =
			Math.max(presentation.getWidth(), presentation.getContentWidth() + 20.0)
				- 2 * horizontalOffset;

		// in icon mode the name sits above the icon, centered on the node
		if (nodePresentation.getNotation() == 1
			&& ObjectNodeChecks.isIconNode((ObjectNode) presentation.getModelElement()) == true) {
			// In icon mode, with centre x 140 and width 80, x becomes 100. y is set so the label's
			// bottom edge lies at the node's top plus the top offset.
			x = nodePresentation.getCenterX() - width / 2.0;
			y = nodePresentation.getTop() + presentation.getTopOffset() - height;
		}

		return new Area(x, y, width, height);
	}

	private void configureNameLabel() {
		ObjectNodePresentation presentation =
			(ObjectNodePresentation) ((PresentationModel) getModel()).getPresentation();

		nameLabel.setText(presentation.getLabel());
		nameLabel.setAlignment((byte) 1);

		if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation") == true) {
			nameLabel.setStereotypeDecorated(true);
		} else {
			nameLabel.setStereotypeDecorated(false);
		}

		if (presentation.isWrapped() == true) {
			nameLabel.setWrapped(false);
		} else {
			nameLabel.setWrapped(true);
		}
		// The label text is "name : Type" from buildLabelText, and its bounds come from
		// computeNameBounds.
		nameLabel.setText(buildLabelText());
		nameLabel.setFont(presentation.getFont());
		nameLabel.setBounds(computeNameBounds());
		setNameModel();
	}

	protected boolean configureLabel(BindingLabelFigure figure, LabelPresentation presentation) {
		ObjectNodePresentation objectPresentation = (ObjectNodePresentation) getPresentation();
		// A figure is shown only when the node shows labels, the label presentation exists and is
		// visible, and its text is non-empty. Otherwise its model is cleared, it is hidden, and it
		// gets zero bounds. The return value reports which of the two happened.
		if (objectPresentation.isShowingLabels()
			&& presentation != null
			&& presentation.isVisible()) {

			String label = presentation.getLabel();
			if (!Strings.isNullOrEmpty(label)) {
				figure.setModel(new PresentationModel(objectPresentation.getModelElement(), presentation));
				figure.setWrapped(false);
				figure.setVisible(true);
				figure.setFilled(true);
				figure.setAutoSize(false);
				figure.setText(label);
				figure.setFont(presentation.getFont());
				figure.setBounds(presentation.getBounds());
				return true;
			}
		}
		figure.setModel(null);
		figure.setVisible(false);
		figure.setFilled(false);
		figure.setBounds(0.0, 0.0, 0.0, 0.0);
		return false;
	}

	/**
	 * The stereotypes fill the band of the header height that {@link #getBaseOffset} leaves above
	 * the name, as wide as the name; they are shown with it.
	 */
	private void configureStereotypeLabel() {
		ObjectNodePresentation presentation = (ObjectNodePresentation) getPresentation();
		double height = presentation.getHeaderHeight();
		stereotypeLabel.setText(presentation.getStereotypeText());
		stereotypeLabel.setFont(presentation.getFont());
		// With a header height of 0 the label has no height and is hidden. Otherwise it is visible
		// only when the name label is.
		stereotypeLabel.setBounds(nameLabel.getX(), nameLabel.getY() - height, nameLabel.getWidth(), height);
		stereotypeLabel.setVisible(nameLabel.isVisible() && height > 0);
	}

	private void configureTopLabel() {
		ObjectNodePresentation presentation = (ObjectNodePresentation) getPresentation();
		configureLabel(topLabel, presentation.getTopLabel());
	}

	private void configureValueLabel() {
		LabelPresentation presentation = ((ObjectNodePresentation) getPresentation()).getValueLabel();
		// When the label is shown, its text is replaced by the specification's stringValue, or ""
		// if there is none, and its model is rebound to the specification.
		if (configureLabel(valueLabel, presentation)) {
			valueLabel.setAutoSize(true);
			ValueSpecification specification = (ValueSpecification) presentation.getModelElement();
			valueLabel.setText(specification != null ? specification.stringValue() : "");
			valueLabel.setModel(new PresentationModel(specification, presentation));
		}
	}

	private void configureBottomLabel() {
		ObjectNodePresentation presentation = (ObjectNodePresentation) getPresentation();
		configureLabel(bottomLabel, presentation.getBottomLabel());
	}

	@Override
	protected double getLabelWidth(String s) {
		LabelPresentation presentation = getPresentation();
		// The string argument is not used. For width 60 and content width 30 the result is max(60,
		// 50) - 20 = 40.
		return Math.max(
			presentation.getWidth(),
			presentation.getContentWidth() + 20.0) - 20.0;
	}

	public String buildLabelText() {
		EObject object = nodePresentation.getModelElement();
		// A missing element, or one that is not an ObjectNode, gives "".
		if (object == null || !(object instanceof ObjectNode)) {
			return "";
		}
		ObjectNode node = (ObjectNode) object;
		// A null name becomes "", so a node without a name but typed Order yields " : Order". A
		// node named a with no type yields "a : ".
		String text = Strings.nullToEmpty(node.getName()) + " : ";
		Type type = node.getType();
		if (type == null) {
			return text;
		}
		return text + Objects.toString(type.getName(), "");
	}

	protected void refreshLabels() {
		refreshTopLabel();
		refreshValueLabel();
		attachOutline(outline);
		refreshLabel(nameLabel);
		refreshLabel(stereotypeLabel);
	}

	@Override
	protected void updateTools() {
		// The badge is rebuilt on each tool update and placed two levels below the view's depth.
		prepareBadge();
		updateBadge();
		setToolDepth(getDepth() - 2);
	}

	private void prepareBadge() {
		attachBadge();
	}

	private void attachBadge() {
		// attachFigure is called even when the factory returns null.
		badge = BadgeFactory.forPresentation((ActivityNodePresentation) nodePresentation);
		if (badge != null) {
			badge.setVisible(true);
			badge.setMargin(0);
		}
		attachFigure(badge);
	}

	protected void updateBadge() {
		if (badge == null) {
			return;
		}

		Point2 position = computeBadgeBounds();
		// When no placement is found, the badge is removed from the tools and cleared, so the next
		// update rebuilds it.
		if (position == null) {
			removeTool(badge);
			badge = null;
			return;
		} else {
			showTool(badge);
		}
		badge.setLocation(position);
	}

	private Point2 computeBadgeBounds() {
		return LabelPlacement.rectLabelPosition(nodePresentation, badge);
	}

	protected Object[] getSharedArgs() {
		return sharedArgs;
	}

	public static void setSharedArgs(Object[] sharedArgs) {
		ObjectNodeView.sharedArgs = sharedArgs;
	}

	@Override
	protected void bindObject(EObject object) {
		// ensureFigures passes the node's type here. The labels are made visible afterwards, and
		// the chosen layout may hide them again.
		bindPresentation((Element) object, getPresentation(), (byte) 1);
		setLabelsVisible(true);
	}
}
