/*
 * Draws one UML message on a communication diagram as a figure made of an arrow line, an editable
 * name label, one label per applied stereotype, an optional hyperlink icon with a badge, and
 * optional mini icons. Each part is bound to a PresentationModel that pairs the message element
 * with either the message presentation or one of its label presentations. The constructor and each
 * notification on a valid presentation run update. update first reruns initialize, which creates
 * the arrow and name label only once and rebuilds the stereotype labels and hyperlink icon. It
 * then sets layers, arrow points, label bindings and texts, and last places the icons next to the
 * name label, whose bounds must already be current.
 */
package app.diagram.view;

import com.google.common.base.Strings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import net.dalvavo.emf.common.ecore.EcoreIdUtil;
import net.dalvavo.golf.control.CommandAction;
import net.dalvavo.golf.model.ViewElement;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.CommunicationMessagePresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ViewIcons;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.util.UMLUtil;

public class CommunicationMessageFigure extends BaseNodeView {

	protected static final int DEFAULT_SPACING = 10;
	protected LineFigure arrowFigure;
	protected IconFigure hyperlinkIcon;
	protected BadgeFigure hyperlinkBadge;
	/**
	 * Mini icons shown after the name label; rebuilt on every update and tagged with flag 4096 so
	 * removeStereotypeIcons can find them again among the children.
	 */
	private IconFigure[] stereotypeIcons;//for Mini Icon
	/**
	 * Anchor and line style codes that applyStyles hands to the arrow, the name label and the
	 * stereotype labels.
	 */
	private static final byte DEFAULT_ARROW_STYLE = 2;
	private static final byte DEFAULT_LABEL_STYLE = 2;
	private static final byte DEFAULT_LINE_STYLE = 7;
	private static final byte DEFAULT_STEREOTYPE_STYLE = 2;

	/**
	 * Binds the figure to the message element and its presentation and takes the presentation
	 * depth as layer. initialize must run before update, because update reads the presentation
	 * through the arrow's model.
	 */
	public CommunicationMessageFigure(CommunicationMessagePresentation model) {
		PresentationModel pm = new PresentationModel(model.getModelElement(), model);
		setModel(pm);
		setLayer(model.getDepth());
		initialize();
		update();
	}

	/**
	 * applyStyles and applyDefaults dereference arrowFigure and nameLabel, so both must be created
	 * first. The method can run repeatedly: the create methods skip parts that already exist,
	 * while stereotype labels and the hyperlink icon are rebuilt each time.
	 */
	public void initialize() {
		createArrow();
		createNameLabel();
		createStereotypeLabels();
		applyStyles();
		applyDefaults();
		refreshHyperlinkIcon();
	}

	protected void refreshHyperlinkIcon() {
		ViewElement diagram =
			((PresentationModel) getModel()).getPresentation();
		updateHyperlinkIcon(diagram);
	}

	/**
	 * Removes any previous icon and badge, then recreates both only when the presentation has at
	 * least one hyperlink and the hyperlink icon preference is on.
	 */
	protected void updateHyperlinkIcon(ViewElement diagramModel) {
		if (hyperlinkIcon != null) {
			removeChild(hyperlinkIcon);
		}
		if (hyperlinkBadge != null) {
			removeChild(hyperlinkBadge);
		}

		CommunicationMessagePresentation model = (CommunicationMessagePresentation) ((PresentationModel) getModel()).getPresentation();
		List list = ExtensionUtil.getHyperlinks(model);
		boolean isShowHyperlinkIcon = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
		if (list.size() > 0 && isShowHyperlinkIcon) {
			ImageIcon icon = (ImageIcon) ViewIcons.getHyperlinkIcon();
			IconHandle handle = new IconHandle(icon);

			hyperlinkIcon = new IconFigure(handle);
			addChild(hyperlinkIcon);

			hyperlinkBadge = new BadgeFigure();
			addChild(hyperlinkBadge);
		}
	}

	/**
	 * Created once. The flags combine 0x40, 4 and 0x40000000. The label is transparent and bound
	 * to the presentation's name label rather than to the message presentation itself.
	 */
	private void createNameLabel() {
		if (nameLabel == null) {
			PresentationModel pm = (PresentationModel) getModel();
			CommunicationMessagePresentation model = (CommunicationMessagePresentation) pm.getPresentation();

			int styles = 0;
			styles |= 0x40;
			styles |= 4;
			styles |= 0x40000000;

			nameLabel = DiagramFactory.getInstance().createEditableLabel();

			// Content assist is attached only when the factory returned a LiteralAdapter and the
			// model element is a Message.
			if (nameLabel instanceof LiteralAdapter && pm.getModelElement() instanceof Message) {
				final Message message = (Message) pm.getModelElement();
				((LiteralAdapter) nameLabel).setupAssist(MessageCompletionSource.getInstance(), ContentAssistKinds.BELOW, ContentAssistFactory.getInstance().createProvider(), CompletionRenderers.getInstance().createOperationRenderer(),
						new ContentAssistHandler() {

							@Override
							public void itemSelected(AssistItem assistItem) {
								NamedElement namedElement = (NamedElement) assistItem.getValue();

								String messageId = EcoreIdUtil.getID(message);
								String namedElementId = EcoreIdUtil.getID(namedElement);
								// The doubled %% yields a literal percent sign, so the command
								// reads ModifyMessageWithContentAssist%<message id>,<element
								// id>,<item name>; a null item name is written as an empty string.
								String action = String.format("ModifyMessageWithContentAssist%%%s,%s,%s", messageId, namedElementId, Objects.toString(assistItem.getName(), ""));

								CommandAction modify = new CommandAction(action);

								modify.actionPerformed(new ActionEvent(this, 0, null));
							}
						});
			}

			PresentationModel labelModel = new PresentationModel(model.getModelElement(), model.getNameLabel());
			nameLabel.setModel(labelModel);
			nameLabel.setFlags(styles);
			nameLabel.setOpacity(0.0F);
			addChild(nameLabel);
		}
	}

	/**
	 * Reply messages get head style 2 and all other sorts 0. The end decoration set here is
	 * replaced by updateArrowWeight on every update. The flags add up to 0x45.
	 */
	private void createArrow() {
		if (arrowFigure == null) {
			PresentationModel pm = (PresentationModel) getModel();
			Message message = (Message) pm.getModelElement();
			arrowFigure = new LineFigure();
			if (message.getMessageSort() == MessageSort.REPLY_LITERAL) {
				arrowFigure.setHeadStyle((byte) 2);
			} else {
				arrowFigure.setHeadStyle((byte) 0);
			}
			arrowFigure.setEndDecoration(1, 14);
			arrowFigure.setEndDecoration(0, 0);
			arrowFigure.setCorner(5);
			arrowFigure.setModel(pm);
			int styles = 0 | 1 | 0x40 | 4;
			arrowFigure.setFlags(styles);
			addChild(arrowFigure);
			// The arrow is registered as its own listener, and this figure is also registered as a
			// listener of the arrow.
			arrowFigure.addListener(arrowFigure);
			arrowFigure.addListener(this);
		}
	}

	/**
	 * The same ViewStyles style is looked up twice, once for the label text and once for the
	 * arrow. A null style leaves the earlier style of that part untouched.
	 */
	public void applyStyles() {
		CommunicationMessagePresentation model =
			(CommunicationMessagePresentation) ((PresentationModel) getModel()).getPresentation();
		nameLabel.setHorizontalAnchor(DEFAULT_LABEL_STYLE);
		nameLabel.setVerticalAnchor(DEFAULT_LABEL_STYLE);
		WidgetStyle ts = ViewStyles.getStyle(model);
		if (ts != null) {
			nameLabel.setTextStyle(ts);
		}
		arrowFigure.setLineStyle(DEFAULT_LINE_STYLE);
		ts = ViewStyles.getStyle(model);
		if (ts != null) {
			arrowFigure.setStyle(ts);
		}
		arrowFigure.setHorizontalAnchor(DEFAULT_ARROW_STYLE);
		arrowFigure.setVerticalAnchor(DEFAULT_ARROW_STYLE);

		setStereotypeAnchors(DEFAULT_STEREOTYPE_STYLE, DEFAULT_STEREOTYPE_STYLE);

	}

	public void applyDefaults() {
		arrowFigure.setSelectionMode((byte) 3);
		nameLabel.setSelectionMode((byte) 1);
		setStereotypeSelectionMode((byte) 1);

	}

	/**
	 * Keeps the arrow one layer below the figure and the labels and icons one layer above it; for
	 * example, depth 5 puts the arrow at 4 and the labels and icons at 6.
	 */
	public void updateDepth() {
		int d = getDepth();
		arrowFigure.setLayer(d - 1);

		nameLabel.setLayer(d + 1);

		setStereotypeLabelDepth(d + 1);

		setHyperlinkDepth(d + 1);
		setStereotypeDepth(d + 1);
	}

	/**
	 * The presentation is read through the arrow's model, which createArrow set to the figure's
	 * own model.
	 */
	public void update() {
		CommunicationMessagePresentation model =
			(CommunicationMessagePresentation) ((PresentationModel) arrowFigure.getModel()).getPresentation();
		initialize();
		setLayer(model.getDepth());
		updateDepth();

		updateArrowWeight();

		// Each stereotype label is bound to its label presentation and placed there first; the
		// name and stereotype texts are set after.
		updateStereotypeFigures((Element) ((PresentationModel) getModel()).getModelElement(), model);
		updateLabelsAndStereotypes();

		updateNameLabel();

		updateStereotypeLabels();

		// Icons come last because their position is taken from the name label's current left,
		// width and top.
		layoutHyperlinkIcons();
		updateStereotypeIcons();
	}

	/**
	 * Puts the icon and the badge on the same 16 by 16 spot. When the presentation has a name,
	 * that spot is at the end of the name label. Otherwise it is at the end of the last label
	 * presentation, or at the name position when there are no labels. Example: a name label with
	 * left 100, width 40 and top 30 gives (140, 30).
	 */
	protected void layoutHyperlinkIcons() {
		if (hyperlinkIcon == null || hyperlinkBadge == null) {
			return;
		}
		PresentationModel model = (PresentationModel) getModel();
		CommunicationMessagePresentation diagram = (CommunicationMessagePresentation) model.getPresentation();

		double x = 0.0;
		double y = 0.0;

		if (Objects.toString(diagram.getName(), "").length() == 0) {
			int qty = diagram.getLabels().size();
			if (qty > 0) {
				LabelPresentation label = diagram.getLabelAt(qty - 1);
				x = label.getLocation().getX() + label.getWidth();
				y = label.getLocation().getY();
			} else {
				x = diagram.getNamePosition().getX();
				y = diagram.getNamePosition().getY();
			}
		} else {
			x = nameLabel.getLeft() + nameLabel.getWidth();
			y = nameLabel.getTop();
		}

		hyperlinkIcon.setLocation(x, y);
		hyperlinkBadge.setLocation(x, y);
		hyperlinkIcon.setWidth(16.0);
		hyperlinkIcon.setHeight(16.0);
		hyperlinkIcon.setFlags(512);

		hyperlinkBadge.setWidth(16.0);
		hyperlinkBadge.setHeight(16.0);
		// The badge is transparent, lies over the icon and carries the figure's model.
		hyperlinkBadge.setOpacity(0.0f);
		hyperlinkBadge.setFlags(512);
		hyperlinkBadge.setSelected(true);
		hyperlinkBadge.setActive(true);
		hyperlinkBadge.setModel(model);
	}

	protected void setHyperlinkDepth(int depth) {
		if (hyperlinkIcon == null || hyperlinkBadge == null) {
			return;
		}
		hyperlinkIcon.setLayer(depth);
		hyperlinkBadge.setLayer(depth);
	}

	/**
	 * Does nothing when no mini icons were created.
	 */
	protected void setStereotypeDepth(int depth) {
		if(stereotypeIcons != null) {
			for(int i = 0; i < stereotypeIcons.length; i++) {
				stereotypeIcons[i].setLayer(depth);
			}
		}
	}

	/**
	 * Rebuilds the mini icons from scratch on each update: it removes the old ones, creates new
	 * ones from the current icon names, then places them.
	 */
	private void updateStereotypeIcons() {
		CommunicationMessagePresentation diagram = (CommunicationMessagePresentation) ((PresentationModel) getModel()).getPresentation();

		removeStereotypeIcons();
		createStereotypeIcons(diagram);
		layoutStereotypeIcons(diagram);
	}

	/**
	 * Finds old icons by the flag 4096 that layoutStereotypeIcons sets. It collects them first and
	 * removes them in a second pass, so the index loop never skips a child while the list shrinks.
	 */
	private void removeStereotypeIcons() {
		if (stereotypeIcons != null) {
			List childrenList = getChildren();
			List<Object> oldIcons = new ArrayList<Object>();

			//find stereotype icons
			int flags = 4096;
			for(int i = 0; i < childrenList.size(); i++) {
				Object child = childrenList.get(i);
				if(child instanceof IconFigure && ((IconFigure)child).getFlags() == flags ) {
					oldIcons.add(child);
				}
			}
			//remove stereotype icons
			for(int i = 0; i < oldIcons.size(); i++) {
				Object child = oldIcons.get(i);
				childrenList.remove(child);
			}
		}
	}

	/**
	 * Returns without creating icons when the name list is null or the mini icon preference is
	 * off. Icons come from the open diagram view's icon provider, or from a new provider over the
	 * message bundle when no view is open.
	 */
	private void createStereotypeIcons(CommunicationMessagePresentation diagram) { // Labels are for Mini Icon
		List<?> stList = diagram.getMiniIconNames();
		if (stList == null || !isStereotypeIconVisible()) {
			return;
		}
		stereotypeIcons = new IconFigure[stList.size()];
		DiagramView projectModel = AppContext.instance.getDiagramView();
		IconProvider iconProvider;
		if (projectModel != null) {
			iconProvider = projectModel.getIconProvider();
		} else {
			iconProvider = new IconProvider(MessageBundle.getBundle());
		}
		for (int i = 0; i < stList.size(); i++) {
			ImageIcon icon = (ImageIcon) iconProvider.getIcon((String) stList.get(i));
			stereotypeIcons[i] = new IconFigure(new IconHandle(icon));
			addChild(stereotypeIcons[i], true);
		}
	}

	private boolean isStereotypeIconVisible() {
		boolean isShow = PreferenceStore.instance.getBoolean("mini_icon.diagram_icon_visibility");
		if (isShow) {
			return true;
		}
		return false;
	}

	/**
	 * Starts at the same anchor as the hyperlink icon, moved 20 to the right when a hyperlink icon
	 * is shown. Each further icon is 20 on, so the 16-wide icons leave 4 between them. Example: a
	 * name label ending at 140, with a hyperlink, gives icons at 160, 180 and 200.
	 */
	private void layoutStereotypeIcons(CommunicationMessagePresentation diagram) {

		if(stereotypeIcons != null) {

			if(stereotypeIcons != null) {

				double x = 0.0;
				double y = 0.0;
				double gap = 0.0;
				if (hasHyperlink(diagram)) {
					gap = 20.0;
				}

				if (Objects.toString(diagram.getName(), "").length() == 0) {
					int qty = diagram.getLabels().size();
					if (qty > 0) {
						LabelPresentation label = diagram
								.getLabelAt(qty - 1);
						x = label.getLocation().getX() + label.getWidth() + gap;
						y = label.getLocation().getY();
					} else {
						x = diagram.getNamePosition().getX() + gap;
						y = diagram.getNamePosition().getY();
					}
				} else {
					x = nameLabel.getLeft() + nameLabel.getWidth() + gap;
					y = nameLabel.getTop();
				}

				for (int i = 0; i < stereotypeIcons.length; i++) {
					stereotypeIcons[i].setLocation(x, y);
					x += 20.0;
				}
			}

			if(stereotypeIcons != null) {
				for(int i = 0; i < stereotypeIcons.length; i++) {
					stereotypeIcons[i].setWidth(16.0);
					stereotypeIcons[i].setHeight(16.0);
					// This flag is what removeStereotypeIcons matches on.
					stereotypeIcons[i].setFlags(4096);
				}
			}
		}
	}

	/**
	 * Same test as updateHyperlinkIcon: at least one hyperlink on the figure's own presentation
	 * and the visibility preference on.
	 */
	private boolean hasHyperlink(ViewElement diagramModel) {
		List list = ExtensionUtil.getHyperlinks(((PresentationModel) getModel()).getPresentation());

		boolean isShowHyperlinkIcon = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
		if (list.size() > 0 && isShowHyperlinkIcon) {
			return true;
		}
		return false;
	}

	/**
	 * Ignores notifications once the presentation is no longer valid; otherwise redoes the full
	 * update.
	 */
	public void handleNotification(Notifier notifier, Object feature) {
		PresentationModel pm = (PresentationModel) getModel();
		ViewElement model = pm.getPresentation();
		if (!model.isValid()) {
			return;
		}

		update();
	}

	/**
	 * Asynchronous calls get end decoration 1 and all other sorts 14. The arrow then takes the
	 * presentation's current points.
	 */
	public void updateArrowWeight() {
		PresentationModel pm = (PresentationModel) arrowFigure.getModel();
		CommunicationMessagePresentation model = (CommunicationMessagePresentation) pm.getPresentation();
		if (model.getMessage().getMessageSort() == MessageSort.ASYNCH_CALL_LITERAL) {
			arrowFigure.setEndDecoration(1, 1);
		} else {
			arrowFigure.setEndDecoration(1, 14);
		}

		arrowFigure.setPoints(model.getPoints());
	}

	/**
	 * Rebinds the label when the presentation's name label object was replaced. The label shows
	 * only when that label exists, is visible and has non-empty label text. The shown text is the
	 * presentation name, while the edit text is the message's own name, or empty when no name is
	 * set.
	 */
	protected void updateNameLabel() {
		PresentationModel pm = (PresentationModel) getModel();
		CommunicationMessagePresentation presentation =
			(CommunicationMessagePresentation) pm.getPresentation();
		Message message =
			(Message) pm.getModelElement();
		LabelPresentation label =  presentation.getNameLabel();

		if (((PresentationModel)nameLabel.getModel()).getPresentation() != label) {
			PresentationModel messageModel = new PresentationModel(((PresentationModel)nameLabel.getModel()).getModelElement(),label);
			nameLabel.setModel(messageModel);
		}

		if (label != null && label.isVisible()
				&& !label.getLabel().equals("")) {
			nameLabel.setVisible(true);
			nameLabel.setText(Strings.isNullOrEmpty(presentation.getName()) ? ""
					: presentation.getName());
			nameLabel.setEditText((message.isSetName())? Objects.toString(message.getName(), ""): "");
			nameLabel.setVisible(true);
			nameLabel.setSelected(true);
			nameLabel.setFont(label.getFont());
			nameLabel.setTextColor(label.getFontColor());

		} else {
			nameLabel.setVisible(false);
		}
	}

	/**
	 * Selection reaches the arrow and the name label, while highlighting below reaches only the
	 * arrow.
	 */
	@Override
	public void setSelected(boolean newSelected) {
		super.setSelected(newSelected);
		arrowFigure.setSelected(newSelected);
		nameLabel.setSelected(newSelected);
	}

	@Override
	public void setHighlighted(boolean newHighlighted) {
		arrowFigure.setHighlighted(newHighlighted);
	}

	/**
	 * One label for each applied stereotype, which updateStereotypeFigures binds to its stereotype
	 * and label presentation.
	 */
	@Override
	protected void createStereotypeLabels() {
		// Old labels are released and the list emptied before rebuilding, so the label count
		// matches the stereotypes applied now. A null element yields no labels.
		releaseChildren(stereotypeLabels);
		stereotypeLabels.clear();
		Element message = (Element) ((PresentationModel) getModel()).getModelElement();
		for (int i = 0; message != null && i < message.getAppliedStereotypes().size(); i++) {
			stereotypeLabels.add(createBindingLabel(null, i));
			addChild(stereotypeLabels.get(i));
		}
	}

	/**
	 * Index i is taken to line up across the stereotype labels, the applied stereotypes and the
	 * presentation's labels. A label gets a new model, pairing the stereotype application with its
	 * label presentation, only when it has none or when its presentation or stereotype has
	 * changed.
	 */
	protected void updateStereotypeFigures(Element model, Presentation pm) {
		CommunicationMessagePresentation presentation = (CommunicationMessagePresentation) ((PresentationModel) getModel()).getPresentation();
		Message message = (Message) presentation.getModelElement();
		List<Stereotype> stereotypeList = message.getAppliedStereotypes();
		for (int childrenIndex = 0; childrenIndex < stereotypeLabels.size(); childrenIndex++) {
			BindingLabelFigure figure = stereotypeLabels.get(childrenIndex);
			Stereotype stereotype = stereotypeList.get(childrenIndex);
			LabelPresentation stereotypeLabel = presentation.getLabelAt(childrenIndex);

			PresentationModel oldPm = (PresentationModel) figure.getModel();

			if (oldPm == null || oldPm.getPresentation() != stereotypeLabel || UMLUtil.getStereotype(oldPm.getModelElement()) != stereotype) {
				PresentationModel newPm = new PresentationModel(model.getStereotypeApplication(stereotype), stereotypeLabel);
				figure.setModel(newPm);
			}
		}
	}

	/**
	 * Returns 0x40 | 4, which is 0x44 (68).
	 */
	protected int getLabelFlags() {
		int styles = 0;
		styles |= 0x40;
		styles |= 4;
		return styles;
	}

	@Override
	protected void updateStereotypeLabels() {
		CommunicationMessagePresentation presentation = (CommunicationMessagePresentation) ((PresentationModel) getModel()).getPresentation();
		Message message = (Message) presentation.getModelElement();
		List<Stereotype> stereotypeList = message.getAppliedStereotypes();

		for (int childrenIndex = 0; childrenIndex < stereotypeLabels.size(); childrenIndex++) {
			BindingLabelFigure figure = stereotypeLabels.get(childrenIndex);
			EObject stereotypeApplication = ((PresentationModel) figure.getModel()).getModelElement();

            if (presentation.isStereotypeVisible()) {
			    LabelPresentation vertexStereotypeLabel = presentation.getLabelAt(childrenIndex);
			    Stereotype stereotype = stereotypeList.get(childrenIndex);
			    if (vertexStereotypeLabel != null && vertexStereotypeLabel.isVisible()) {
				    figure.setVisible(true);
				    figure.setSelected(true);

				    String str = StereotypeLabelProvider.getLabel(stereotypeApplication,null);
				    if ( str == null) {
				    	str = Objects.toString(stereotype.getName(),"");
				    }
				    figure.setText("\u00ab" + str + "\u00bb");
				    figure.setEditText(Objects.toString(stereotype.getName(),""));

			    	figure.setFont(vertexStereotypeLabel.getFont());
			    	figure.setTextColor(vertexStereotypeLabel.getFontColor());

			    } else {
				    figure.setVisible(false);
				    figure.setSelected(false);
			    }
            }
            else {
                figure.setVisible(false);
                figure.setBounds(0.0, 0.0, 0.0, 0.0);
            }
		}
	}

	protected void updateLabelsAndStereotypes() {
		resetLabels();
		layoutStereotypes();
	}

	protected void addNode(ChildNode child) {
		handleChild(child);
	}
}
