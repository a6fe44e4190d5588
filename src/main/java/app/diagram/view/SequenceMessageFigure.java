/*
 * Draws one UML message on a sequence diagram as the line from its base class, plus an editable
 * name label, stereotype labels, an optional hyperlink icon with a badge, and optional mini icons.
 * The message sort decides the line offset and justification and whether content assist is offered
 * on the name. The constructor and each notification on a valid presentation run update. update
 * reruns initialize, then refreshes depth, curve, name and stereotype labels, and last places the
 * icons from the name label's bounds.
 */
package app.diagram.view;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import net.dalvavo.emf.common.ecore.EcoreIdUtil;
import net.dalvavo.golf.control.CommandAction;
import net.dalvavo.golf.model.ViewElement;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.SequenceMessagePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ViewIcons;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;

public class SequenceMessageFigure extends RelationEditor {
	protected IconFigure hyperlinkIcon;
	protected BadgeFigure hyperlinkBadge;
	/**
	 * Mini icons after the name label, tagged with flag 4096 so they can be removed on the next
	 * update.
	 */
	private IconFigure[] stereotypeIcons;//for Mini Icon

	protected static final int DEFAULT_SPACING2 = 10;
	private static final byte DEFAULT_ARROW_STYLE = 2;

	public SequenceMessageFigure(SequenceMessagePresentation model) {
		PresentationModel pm = new PresentationModel(model.getModelElement(), model);
		setModel(pm);
		setLayer(model.getDepth());
		initialize();
		update();
	}

	/**
	 * The name label must exist before applyStyle and hideHandles, because both use it. The create
	 * steps skip parts that already exist, so the method can run on every update.
	 */
	public void initialize() {
		createViews();
		createNameLabel();
		createStereotypeLabels();
		refreshLabels();
		applyStyle();
		hideHandles();
		refreshHyperlinkIcon();
	}

	/**
	 * After the base class builds its views, sets the line corner and applies the message-sort
	 * settings in initHook.
	 */
	@Override
	protected void createViews() {
		super.createViews();
		setLineCorner(5);
		initHook();
	}

	protected void refreshHyperlinkIcon() {
		ViewElement diagram =
			((PresentationModel) getModel()).getPresentation();
		updateHyperlinkIcon(diagram);
	}

	/**
	 * Removes any previous icon and badge, and recreates both only when the presentation has
	 * hyperlinks and the hyperlink icon preference is on.
	 */
	protected void updateHyperlinkIcon(ViewElement diagramModel) {
		if (hyperlinkIcon != null) {
			removeChild(hyperlinkIcon);
		}
		if (hyperlinkBadge != null) {
			removeChild(hyperlinkBadge);
		}

		SequenceMessagePresentation model = (SequenceMessagePresentation) ((PresentationModel) getModel()).getPresentation();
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
	 * Create and reply messages use offset (1, 1) with justification 2. Asynchronous calls use (1,
	 * 1) with justification 0. Every other sort uses (1, 14) with justification 0.
	 */
	@Override
	protected void initHook() {
		Message message = (Message) ((PresentationModel) getModel()).getModelElement();
		if (message.getMessageSort() == MessageSort.CREATE_MESSAGE_LITERAL) {
			setLineOffset(1, 1);
			setLineJustification((byte) 2);
		} else if (message.getMessageSort() == MessageSort.ASYNCH_CALL_LITERAL) {
			setLineOffset(1, 1);
			setLineJustification((byte) 0);
		} else if (message.getMessageSort() == MessageSort.REPLY_LITERAL) {
			setLineOffset(1, 1);
			setLineJustification((byte) 2);
		} else {
			setLineOffset(1, 14);
			setLineJustification((byte) 0);
		}
	}

	/**
	 * Adds 0x80 to the flag set used for communication message labels. The label starts out not
	 * movable; updateNameLabel then allows moving unless the label position is fixed.
	 */
	private void createNameLabel() {
		if (nameLabel == null) {
			PresentationModel pm = (PresentationModel) getModel();
			SequenceMessagePresentation model = (SequenceMessagePresentation) pm.getPresentation();

			int styles = 0;
			styles |= 0x80;
			styles |= 0x40;
			styles |= 4;
			styles |= 0x40000000;

			nameLabel = DiagramFactory.getInstance().createEditableLabel();

			if (nameLabel instanceof LiteralAdapter && pm.getModelElement() instanceof Message) {
				final Message message = (Message) pm.getModelElement();
				Lifeline lifeline = MessageEndUtil.getLifeline(message.getReceiveEvent());
				// Reply messages, and messages whose receive event has no lifeline, get no content
				// assist.
				if (message.getMessageSort() == MessageSort.REPLY_LITERAL || lifeline == null) {
					//do nothing
				}
				else {
					((LiteralAdapter) nameLabel).setupAssist(MessageCompletionSource.getInstance(), ContentAssistKinds.BELOW, ContentAssistFactory.getInstance().createProvider(), CompletionRenderers.getInstance().createOperationRenderer(),
						new ContentAssistHandler() {

							@Override
							public void itemSelected(AssistItem assistItem) {
								Element element = (Element) assistItem.getValue();

								String messageId = EcoreIdUtil.getID(message);
								String elementId = EcoreIdUtil.getID(element);
								// The doubled %% yields a literal percent sign before the message
								// id; a null item name becomes an empty string.
								String action = String.format("ModifyMessageWithContentAssist%%%s,%s,%s", messageId, elementId, Objects.toString(assistItem.getName(), ""));

								CommandAction modify = new CommandAction(action);

								modify.actionPerformed(new ActionEvent(this, 0, null));

							}
						});
				}
			}

			PresentationModel labelModel = new PresentationModel(model.getModelElement(), model.getNameLabel());
			nameLabel.setModel(labelModel);
			nameLabel.setFlags(styles);
			nameLabel.setOpacity(0.0F);
			nameLabel.setMovable(false);
			addChild(nameLabel);
		}
	}

	@Override
	public void applyStyle() {
		SequenceMessagePresentation model =
			(SequenceMessagePresentation) ((PresentationModel) getModel()).getPresentation();

		super.applyStyle();

		nameLabel.setHorizontalAnchor((byte) 2);
		nameLabel.setVerticalAnchor((byte) 2);
		WidgetStyle ts = ViewStyles.getStyle(model);
		if (ts != null) {
			nameLabel.setTextStyle(ts);
		}

		setStereotypeAnchors(DEFAULT_ARROW_STYLE, DEFAULT_ARROW_STYLE);
	}

	@Override
	public void hideHandles() {
		super.hideHandles();
		nameLabel.setSelectionMode((byte) 1);
		setStereotypeSelectionMode((byte) 1);
		setLabelAlpha((byte) 1);
	}

	/**
	 * Passes one less than the figure depth to setDepth and puts every label and icon one layer
	 * above it; for example, depth 5 gives 4 and 6.
	 */
	public void updateDepth() {
		int d = getDepth();
		setDepth(d - 1);

		nameLabel.setLayer(d + 1);

		setStereotypeLabelDepth(d + 1);

		setLabelDepth(d + 1);
		setHyperlinkDepth(d + 1);
		setStereotypeDepth(d + 1);
	}

	@Override
	public void update() {
		SequenceMessagePresentation model =
			(SequenceMessagePresentation) ((PresentationModel) getModel()).getPresentation();
		initialize();
		setLayer(model.getDepth());
		updateDepth();
		updateCurve();

		updateNameLabel();

		updateStereotypeLabels();

		updateLabelVisuals();

		layoutHyperlinkIcons();
		updateStereotypeIcons();
	}

	@Override
	public void handleNotification(Notifier notifier, Object feature) {
		PresentationModel pm = (PresentationModel) getModel();
		ViewElement model = pm.getPresentation();
		if (!model.isValid()) {
			return;
		}

		update();
	}

	/**
	 * Uses the same placement as the communication figure: the end of the name label when there is
	 * a name, otherwise the end of the last label, otherwise the name position.
	 */
	protected void layoutHyperlinkIcons() {
		if (hyperlinkIcon == null || hyperlinkBadge == null) {
			return;
		}
		PresentationModel model = (PresentationModel) getModel();
		SequenceMessagePresentation message = (SequenceMessagePresentation) model.getPresentation();

		double x = 0.0;
		double y = 0.0;

		if (Objects.toString(message.getName(), "").length() == 0) {
			int qty = message.getLabels().size();
			if (qty > 0) {
				LabelPresentation label = message.getLabelAt(qty - 1);
				x = label.getLocation().getX() + label.getWidth();
				y = label.getLocation().getY();
			} else {
				x = message.getNamePosition().getX();
				y = message.getNamePosition().getY();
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

	protected void setStereotypeDepth(int depth) {
		if(stereotypeIcons != null) {
			for(int i = 0; i < stereotypeIcons.length; i++) {
				stereotypeIcons[i].setLayer(depth);
			}
		}
	}

	private void updateStereotypeIcons() {
		SequenceMessagePresentation diagram = (SequenceMessagePresentation) ((PresentationModel) getModel()).getPresentation();

		removeStereotypeIcons();
		createStereotypeIcons(diagram);
		layoutStereotypeIcons(diagram);
	}

	/**
	 * Old icons are found by flag 4096 and removed only after the scan, so the index loop sees
	 * every child.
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
	 * Returns without creating icons when the name list is null or the preference is off.
	 * Otherwise it uses the open view's icon provider, or a new one over the message bundle.
	 */
	private void createStereotypeIcons(SequenceMessagePresentation diagram) {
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
	 * Because hasHyperlink returns false here, the gap is 0 and the first icon sits on the anchor.
	 * Each further icon is 20 on, so a name label ending at 140 gives 140, 160, 180.
	 */
	private void layoutStereotypeIcons(SequenceMessagePresentation diagram) {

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
					stereotypeIcons[i].setFlags(4096);
				}
			}
		}
	}

	/**
	 * Returns false for every message, so the icon layout adds no hyperlink gap.
	 */
	private boolean hasHyperlink(ViewElement diagramModel) {
		return false;
	}

	/**
	 * Visibility depends on the presentation name being non-empty, not on the label text. When
	 * hidden, the label is also deselected and its edit text cleared. When shown, it is movable
	 * unless the name label position is fixed.
	 */
	protected void updateNameLabel() {
		PresentationModel pm = (PresentationModel) getModel();
		SequenceMessagePresentation presentation = (SequenceMessagePresentation) pm.getPresentation();
		Message message = (Message) pm.getModelElement();
		LabelPresentation label =  presentation.getNameLabel();
		String nameToDisplay = Objects.toString(presentation.getName(), "");

		if (((PresentationModel)nameLabel.getModel()).getPresentation() != label) {
			PresentationModel messageModel = new PresentationModel(((PresentationModel)nameLabel.getModel()).getModelElement(),label);
			nameLabel.setModel(messageModel);
		}

		if (label != null && label.isVisible()
				&& !nameToDisplay.equals("")) {
			nameLabel.setVisible(true);
			nameLabel.setText(nameToDisplay);
			nameLabel.setEditText(Objects.toString(message.getName(), ""));

			nameLabel.setVisible(true);
			nameLabel.setSelected(true);
			nameLabel.setFont(label.getFont());

			if (((SequenceMessagePresentation)((PresentationModel)getModel()).getPresentation()).getNameLabel().isPositionFixed()) {
				nameLabel.setMovable(false);
			}
			else {
				nameLabel.setMovable(true);
			}
			nameLabel.setTextColor(label.getFontColor());

		} else {
			nameLabel.setVisible(false);
			nameLabel.setSelected(false);
			nameLabel.setEditText("");
		}

	}


	@Override
	public void setSelected(boolean newSelected) {
		super.setSelected(newSelected);
		nameLabel.setSelected(newSelected);
	}

	@Override
	public void setHighlighted(boolean newHighlighted) {
		lineView.setHighlighted(newHighlighted);
	}

}
