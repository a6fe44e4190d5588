package app.diagram.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.ShapeModel;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SubmachineStatePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.impl.LabelFormatter;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Transition;

/**
 * SubmachineStateFigure
 *
 * State view for submachine states: a rounded body with the state name,
 * the submachine name, the activity labels, the submachine mark in the
 * lower right corner and optional hyperlink and mini icons.
 */
public class SubmachineStateFigure extends BaseNodeView {

	protected RoundRectFigure bodyFigure;
	protected BadgeFigure decorationFigure;
	protected BindingLabelFigure submachineNameLabel;   // submachine name section
	protected List<BindingLabelFigure> activityLabels = new ArrayList<>();
	protected ArrowFigure[] separatorLines;             // two horizontal lines
	protected RoundRectFigure historyMarkerLeft;        // left box of the submachine mark
	protected RoundRectFigure historyMarkerRight;       // right box of the submachine mark
	protected ArrowFigure historyMarkerConnector;       // line between the boxes
	private static boolean layoutSuspended = false;
	private static final double GAP_SIZE = 10.0;
	private static final byte ALIGN_LEFT = 1;
	private static final byte ALIGN_CENTER = 2;
	private static final byte ALIGN_RIGHT = 2;
	private static final byte BORDER_WIDTH = 7;
	private static final byte PADDING = 2;

    /**
     * Hyperlink icon figure (shown when element has hyperlinks).
     */
    private IconFigure hyperlinkIcon;

    /**
     * Invisible hit-detection badge for the hyperlink icon.
     */
    private BadgeFigure hyperlinkIconHit;

    /**
     * Non-hyperlink mini icon figures.
     */
    protected IconFigure[] miniIcons;

    /**
     * Button that starts the create-transition mode.
     */
    private ActivityNodeBadge transitionModeButton;

	/**
	 * Constructor
	 * @param presentation The submachine state presentation this figure represents
	 */
	public SubmachineStateFigure(Presentation presentation) {
		super();

		// Every later cast to PresentationModel and SubmachineStatePresentation relies on this
		// model.
		setModel(new PresentationModel(presentation.getModelElement(), presentation));
		setDepth(presentation.getDepth());
		setPickable(false);

		buildFigures();
		update();
	}

	/**
	 * Passes the selection state on to the body figure and refreshes the view.
	 */
	@Override
	public void setSelected(boolean selected) {
		bodyFigure.setSelected(selected);
		update();
	}

	/**
	 * Common method to refresh this view.
	 */
	public void update() {
		// The depth is refreshed before buildFigures() because applyDepthOrder() derives all child
		// depths from getDepth().
		setDepth(((SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
		buildFigures();
		layoutBody();
		updateTools();
		layoutHyperlinkIcon();
		layoutIcons();
	}

	public void handleNotification(Notifier model, Object feature) {
		// An invalid presentation is ignored entirely, so no figure is touched.
		if (((SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation()).isValid() == false) {
			return;
		}
		// While layout is suspended, only the stacking order is reapplied and positions stay as
		// they are.
		if (layoutSuspended) {
			applyDepthOrder();
			return;
		}
		update();
	}

	/**
	 * Ensures all figure objects needed to represent the current state of the
	 * model are present and child/parent relationships are set up correctly.
	 */
	private void buildFigures() {
		// Order matters. The body must exist before the name and submachine labels attach to it.
		// The label count must match the model before the labels are bound. Styles and depths are
		// applied only once every figure exists.
		ensureBodyFigure();
		ensureNameLabel();
		ensureSubmachineLabel();
		ensureSeparatorLines();
		ensureDecorationFigure();
		syncActivityLabelCount();
		syncActivityLabels();
		ensureHistoryMarkers();
		updateHyperlinkIcon();
		applyStyles();
		applyTopZOrder();
		applyDepthOrder();
	}

    /**
     * Rebuilds the hyperlink icon (only when the model has hyperlinks).
     */
    private void updateHyperlinkIcon() {
        SubmachineStatePresentation rectView = (SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation();

        // The old icon and its hit badge are taken out of the children on every call, so they are
        // never added twice.
        if (hyperlinkIcon != null) {
            removeChild(hyperlinkIcon);
        }
        if (hyperlinkIconHit != null) {
            removeChild(hyperlinkIconHit);
        }

        List<Presentation> nav = ExtensionUtil.getHyperlinks(rectView);
        boolean pref = PreferenceStore.instance
                .getBoolean("hyperlink.diagram_icon_visibility");
        if (!nav.isEmpty() && pref) {
            IconHandle h = new IconHandle(
                    (ImageIcon) IconProvider.getHyperlinkIcon());
            hyperlinkIcon = new IconFigure(h);
            addChild(hyperlinkIcon);

            hyperlinkIconHit = new BadgeFigure();
            addChild(hyperlinkIconHit);
        }
    }

	/**
	 * Binds each activity label figure to the matching entry, do, exit or
	 * internal transition element of the state.
	 */
	private void syncActivityLabels() {
		SubmachineStatePresentation rectView = (SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation();
		State state = (State)((PresentationModel)getModel()).getModelElement();

		// Entry, do and exit come first, then internal transitions. This must match the order of
		// getActionTexts(), because label i is bound to element i.
		List<NamedElement> elements = new ArrayList<>();
		if (state.getEntry() != null) {
			elements.add(state.getEntry());
		}
		if (state.getDoActivity() != null) {
			elements.add(state.getDoActivity());
		}
		if (state.getExit() != null) {
			elements.add(state.getExit());
		}
		elements.addAll(StateHelper.getInternalTransitions(state));

		// This relies on the state having at least as many such elements as there are activity
		// labels.
		for (int i = 0; i < activityLabels.size(); i++) {
			Element element = elements.get(i);
			BindingLabelFigure label = activityLabels.get(i);
			label.setModel(new PresentationModel(element, rectView));
			label.setEditable(true);
			label.setDisplayed(true);
        }
    }

	/**
	 * Creates the two boxes and the connecting line of the submachine mark
	 * if they don't already exist.
	 */
	private void ensureHistoryMarkers() {
		if (historyMarkerLeft == null) {
			historyMarkerLeft = new RoundRectFigure();
			historyMarkerLeft.setDepth(-2);
			historyMarkerLeft.setFillStyle(2);
			addChild(historyMarkerLeft);
		}
		if (historyMarkerRight == null) {
			historyMarkerRight = new RoundRectFigure();
			historyMarkerRight.setDepth(-2);
			historyMarkerRight.setFillStyle(2);
			addChild(historyMarkerRight);
		}
		if (historyMarkerConnector == null) {
			historyMarkerConnector = new ArrowFigure();
			historyMarkerConnector.setPoints(new Point2[]{new Point2(), new Point2()});
			historyMarkerConnector.setDepth(-2);
			historyMarkerConnector.setFillStyle(2);
			addChild(historyMarkerConnector);
		}
	}

	/**
    * Adds or removes label figures to match the activity label count in the model.
    */
    private void syncActivityLabelCount() {

        SubmachineStatePresentation rectView = (SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation();
        int count = rectView.getActionTexts().size();
        int labelCount = activityLabels.size();

        // Labels are removed from the end so that the remaining indices stay valid. For example,
        // with 4 labels and a count of 2, index 3 is removed, then index 2.
        if (count < labelCount) {
            for (int i = 0; i < labelCount - count; i++) {
                removeChild(activityLabels.get(labelCount - 1 - i));
                activityLabels.remove(labelCount - 1 - i);
            }
        } else if (count > labelCount) {
            int lnMode = 0x40 | 0x40000000;

            int diff = count - labelCount;
            for (int i = 0; i < diff; i++) {
                BindingLabelFigure label = DiagramFactory.getInstance().createLabel();
                activityLabels.add(label);
                addChild(label);
                label.setDepth(-2);
                label.setMargin(0.0F);
                label.setLayer((byte) 1);
                label.setLineStyle((byte) 2);
                label.setTextStyle((byte) 2);
                label.setFlags(lnMode);
                label.setEditable(false);
                label.setDisplayed(true);

                // New labels take on the body's current selection, so a selected state shows all
                // of its labels selected.
                if (isSelectionVisible() && bodyFigure.isSelected()) {
                    label.setSelected(true);
                    label.setEditMode(true);
                }
            }
        }
    }

	/**
	 * Creates the two ArrowFigure separator lines if they don't already exist.
	 */
	private void ensureSeparatorLines() {
		if (separatorLines == null) {
			separatorLines = new ArrowFigure[2];
			for (int i = 0; i < 2; i++) {
				separatorLines[i] = new ArrowFigure();
				Point2[] points = new Point2[]{new Point2(), new Point2()};
				separatorLines[i].setPoints(points);
				separatorLines[i].setDepth(-2);
				addChild(separatorLines[i]);
			}
		}
	}

	/**
	 * Creates the submachine name label if it doesn't already exist.
	 */
	private void ensureSubmachineLabel() {
		if (submachineNameLabel == null) {
			submachineNameLabel = DiagramFactory.getInstance().createLabel();
			submachineNameLabel.setVerticalAlignment((byte) 1);
			submachineNameLabel.setDepth(-2);
			submachineNameLabel.setMargin(0.0F);
			int rectMode = 0x40;
			submachineNameLabel.setEditable(true);
			submachineNameLabel.setDisplayed(true);
			submachineNameLabel.setFlags(rectMode);
			bodyFigure.addListener(submachineNameLabel);
			addChild(submachineNameLabel);
		}
	}

	/**
     * Creates the element name label if it doesn't already exist
     * and sets it up properly.
	 */
	private void ensureNameLabel() {
		if (nameLabel == null) {
			nameLabel = DiagramFactory.getInstance().createLabel();
			nameLabel.setVerticalAlignment((byte) 1);
			nameLabel.setModel(getModel());
			nameLabel.setDepth(-2);
			nameLabel.setMargin(0.0F);
			int lnMode = 0x40 | 0x80;
			nameLabel.setFlags(lnMode);
			nameLabel.setEditable(true);
			nameLabel.setDisplayed(true);
			bodyFigure.addListener(nameLabel);
            addChild(nameLabel);
		}
	}

	/**
	 * Creates the body RoundRectFigure if it doesn't already exist.
	 */
	private void ensureBodyFigure() {

		PresentationModel m = (PresentationModel) getModel();

		if (bodyFigure == null) {
			int fillStyle = 4 | 1;

            bodyFigure = new RoundRectFigure();
            bodyFigure.setFlags(fillStyle);
            bodyFigure.setFilled(true);
            bodyFigure.setShapeType((byte) 1);
            bodyFigure.setModel(m);
			bodyFigure.setDepth(-1);
			bodyFigure.setFillStyle(2);
			bodyFigure.addListener(bodyFigure);
			bodyFigure.setOwner(this);

			addChild(bodyFigure);
		}
	}

    /**
     * Applies styles to all created figure objects based on the current
     * preferences and element style.
     */
    public void applyStyles() {

        SubmachineStatePresentation rectView = (SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation();

		// Set the default colors, stroke, etc from user preferences
		applyDefaults(bodyFigure);
		bodyFigure.setFillColor(ViewStyles.getFillColor(rectView));
		bodyFigure.setTextStyle((byte) 2);
		bodyFigure.setCornerStyle(BORDER_WIDTH);

        // Main element name label.
        nameLabel.setLineStyle((byte) 2);
		nameLabel.setTextStyle((byte) 2);
        WidgetColor lFrontColor = ViewStyles.getTextColor(rectView);
		if (lFrontColor != null) {
            nameLabel.setTextColor(lFrontColor);
        }

		// Submachine name label.
		if (submachineNameLabel != null) {
			submachineNameLabel.setLineStyle((byte) 2);
			submachineNameLabel.setTextStyle((byte) 2);
		}

        // Separator lines.
        for (int i = 0; i < separatorLines.length; i++) {
            separatorLines[i].setLineStyle((byte) 2);
        }

		for (int i = 0; i < activityLabels.size(); i++) {
			BindingLabelFigure label = activityLabels.get(i);
			label.setLineStyle((byte) 2);
			label.setTextStyle((byte) 2);
		}

		// Submachine mark
		historyMarkerLeft.setLineStyle((byte) 2);
		historyMarkerLeft.setFillColor(ViewStyles.getFillColor(rectView));
		historyMarkerRight.setLineStyle((byte) 2);
		historyMarkerRight.setFillColor(ViewStyles.getFillColor(rectView));
		historyMarkerConnector.setLineStyle((byte) 2);
    }

	/**
	 * Keeps the figures of the submachine mark from being removed as nodes.
	 */
	@Override
	public void removeNode(ChildNode child) {
		// The figures of the submachine mark are never removed through removeNode.
		if (historyMarkers().contains(child)) {
			return;
		}
		super.removeNode(child);
	}

	/**
	 * Returns the figures of the submachine mark.
	 */
	private List<ChildNode> historyMarkers() {
		return Arrays.asList(historyMarkerLeft, historyMarkerRight, historyMarkerConnector);
	}

    /**
     * Sets the layers of the body and the name labels.
     */
    public void applyTopZOrder() {

        bodyFigure.setLayer((byte)3);
        nameLabel.setLayer((byte)1);
		if (submachineNameLabel != null) {
			submachineNameLabel.setLayer((byte)1);
		}
	}

	/**
     * Sets the 'stacking depth' of this figure.  The body is placed one layer
     * down, the labels, separator lines and submachine mark two layers down.
	 */
    public void applyDepthOrder() {

        int depth = getDepth();

        // For example, at depth 0 the body is at -1, the labels, lines and mark are at -2, the
        // decoration is at -1, and the icons are at 0, which is on top.
        bodyFigure.setDepth(depth-1);
        nameLabel.setDepth(depth-2);

		if (submachineNameLabel != null) {
			submachineNameLabel.setDepth(depth-2);
		}

		for (int i = 0; i < separatorLines.length; i++) {
			separatorLines[i].setDepth(depth-2);
		}

		for (int i = 0; i < activityLabels.size(); i++) {
			BindingLabelFigure label = activityLabels.get(i);
			label.setDepth(depth-2);
		}

		historyMarkerLeft.setDepth(depth-2);
		historyMarkerRight.setDepth(depth-2);
		historyMarkerConnector.setDepth(depth-2);

		setDecorationDepth(depth - 1);

        // Hyperlink icon on top so it's always clickable.
        setHyperlinkDepth(depth);
        setMiniIconsDepth(depth);
    }

    /**
     * Sets stacking depth for the hyperlink icon and its hit badge.
     */
    private void setHyperlinkDepth(int depth) {
        if (hyperlinkIcon == null || hyperlinkIconHit == null) {
            return;
        }

        hyperlinkIcon.setDepth(depth);
        hyperlinkIconHit.setDepth(depth);
    }

    /**
     * Positions the hyperlink icon and its hit-detection badge
     * at the top-right corner of the element.
     */
    protected void layoutHyperlinkIcon() {
        SubmachineStatePresentation rectView = (SubmachineStatePresentation)((PresentationModel)getModel()).getPresentation();
        if (hyperlinkIcon == null || hyperlinkIconHit == null) {
            return;
        }

        // The icon sits 4 left of the right edge and 16 above the top edge, in a 16 x 16 box.
        double iconLeft = rectView.getLocation().x
                + rectView.getWidth() - 4;
        double iconTop = rectView.getLocation().y - 12 - 4;

        hyperlinkIcon.setLocation(iconLeft, iconTop);
        hyperlinkIcon.setWidth(16);
        hyperlinkIcon.setHeight(16);
        hyperlinkIcon.setFlags(512);

        hyperlinkIconHit.setLocation(iconLeft, iconTop);
        hyperlinkIconHit.setWidth(16);
        hyperlinkIconHit.setHeight(16);
        hyperlinkIconHit.setOpacity(0.0F);
        hyperlinkIconHit.setFlags(512);
        hyperlinkIconHit.setEnabled(true);
        hyperlinkIconHit.setPickable(true);
        hyperlinkIconHit.setModel(getModel());
    }

    /**
     * Builds and positions mini icons (non-hyperlink extensions).
     */
    private void layoutIcons() {
        RectPresentation rectView = (RectPresentation)((PresentationModel)getModel()).getPresentation();
    	removeMiniIconChildren();
        createMiniIcons(rectView);
        positionMiniIcons(rectView);
    }

    /**
     * Removes old mini icon child figures from this view.
     */
    private void removeMiniIconChildren() {
        if (miniIcons != null) {
            List<ChildFigure> figures = getChildren();
            List<ChildFigure> obsolete = new ArrayList<>();
            for (int i = 0; i < figures.size(); i++) {
                ChildFigure figure = figures.get(i);
                // Flag 4096 is what positionMiniIcons() sets on mini icons, so it is the only way
                // they are told apart from the hyperlink icon here.
                if (figure instanceof IconFigure && ((IconFigure)figure).getFlags() == 4096) {
                    obsolete.add(figure);
                }
            }

            for (int i = 0; i < obsolete.size(); i++) {
                figures.remove(obsolete.get(i));
            }
        }
    }

    /**
     * Creates mini icon figures for non-hyperlink extensions.
     * @param rectView The rect presentation
     */
    private void createMiniIcons(RectPresentation rectView) {
        List<String> extensions = rectView.getMiniIconNames();

        if (extensions != null && isMiniIconVisible()) {
            miniIcons = new IconFigure[extensions.size()];
            DiagramView iconProvider = AppContext.instance.getDiagramView();
            IconProvider standardIconProvider;
            if (iconProvider != null) {
                standardIconProvider = iconProvider.getIconProvider();
            } else {
                standardIconProvider = new IconProvider(MessageBundle.getBundle());
            }
            for (int i = 0; i < extensions.size(); i++) {
                ImageIcon orginalIcon = (ImageIcon) standardIconProvider.getIcon(extensions.get(i));
                miniIcons[i] = new IconFigure(new IconHandle(orginalIcon));
                addChild(miniIcons[i], true);
            }
        }
    }

    /**
     * Returns true if the mini icon preference is enabled.
     * @return true if the mini icon preference is enabled.
     */
    private boolean isMiniIconVisible() {
        if (PreferenceStore.instance
                .getBoolean("mini_icon.diagram_icon_visibility")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Positions the mini icons after the hyperlink icon (if any).
     * @param rectView The rect presentation
     */
    private void positionMiniIcons(RectPresentation rectView) {
        if (miniIcons != null) {

            if (miniIcons != null) {
                double offset = 0;
                // For example, when a hyperlink icon is shown, the first mini icon goes at right +
                // 20 and the next at right + 40, with all of them 16 above the top edge.
                if (hasHyperlinks(rectView)) {
                    // hyperlink takes first position
                    offset += 20;
                }
                for (int i = 0; i < miniIcons.length; i++) {
                    miniIcons[i].setLocation(rectView.getLocation().x
                            + rectView.getWidth() + offset, rectView.getLocation().y - 12 - 4);
                    offset += 20;
                }
            }

            if (miniIcons != null) {
                for (int i = 0; i < miniIcons.length; i++) {
                    miniIcons[i].setWidth(16);
                    miniIcons[i].setHeight(16);
                    miniIcons[i].setFlags(4096);
                }
            }
        }
    }

    /**
     * Returns true if the element has hyperlinks and the display
     * preference for hyperlinks is true.
     * @param element The element to check
     */
    private boolean hasHyperlinks(ShapeModel element) {
        List<Presentation> links;
        links = ExtensionUtil.getHyperlinks((EObject) element);
        boolean hyperlinkDisplayPreference = PreferenceStore.instance
                .getBoolean("hyperlink.diagram_icon_visibility");
        return !links.isEmpty() && hyperlinkDisplayPreference;
    }

    /**
     * Sets the stacking depth for all mini icon figures.
     * @param depth The depth to set
     */
    private void setMiniIconsDepth(int depth) {
        if (miniIcons != null) {
            for (int i = 0; i < miniIcons.length; i++) {
                miniIcons[i].setDepth(depth);
            }
        }
	}

	public void layoutBody() {

		PresentationModel m = (PresentationModel) getModel();
		SubmachineStatePresentation rectView = (SubmachineStatePresentation) m.getPresentation();

		Point2 loc = rectView.getLocation();
		double width = rectView.getWidth();
		double height = rectView.getHeight();

        List<Presentation> nav = findHyperlinks(rectView);
        if (!nav.isEmpty()) {
            bodyFigure.setDecorated(true);
		} else {
            bodyFigure.setDecorated(false);
        }

		bodyFigure.setVisible(true);
		bodyFigure.setEnabled(true);
		bodyFigure.setBounds(loc.x, loc.y, width, height);
		bodyFigure.setPickable(true);

		// Element name label.
		nameLabel.setText(rectView.getLabel());
		nameLabel.setEditText(rectView.getLabel());
		nameLabel.setFont(rectView.getFont());

		if (rectView.isNameHidden()) {
			nameLabel.setDisplayed(false);
		} else {
			nameLabel.setDisplayed(true);
		}
		// Label bounds: inset from the body bounds.
		double x = loc.x + GAP_SIZE;
		// The name starts 3 below the top, and the first separator sits 3 below the name text, at
		// top + 3 + h + 3.
		double y = loc.y + PADDING + 1;
		double w = width - GAP_SIZE * 2;
		double h = rectView.getTextHeight(rectView.getLabel());

		nameLabel.setBounds(x, y, w, h);
		y += h + PADDING + 1;
		double nameBottom = y;

		// Separator lines.
		Point2[] points = separatorLines[0].getPoints();
		points[0].setLocation(loc.x, y);
		points[1].setLocation(loc.x + width, y);
		separatorLines[0].setPoints(points);
		separatorLines[0].setVisible(true);

        // Submachine name and second separator.
        if (rectView.getSubmachineText() == null) {
            // Remove label from diagram.
            removeChild(submachineNameLabel);
            // The field is cleared, so ensureSubmachineLabel() creates a fresh label on the next
            // build if a submachine text appears.
            submachineNameLabel = null;
            separatorLines[1].setVisible(false);
		} else {
			submachineNameLabel.setText(rectView.getSubmachineText());
			submachineNameLabel.setEditText(rectView.getSubmachineDisplayText());
			submachineNameLabel.setFont(rectView.getFont());
			State state = (State) m.getModelElement();
            submachineNameLabel.setModel(new PresentationModel(state, rectView, state.getSubmachine()));

            // Label bounds: inset from the body bounds.
            x = loc.x + GAP_SIZE;
            y += PADDING + 1;
			w = width - GAP_SIZE * 2;
			h = rectView.getTextHeight(rectView.getSubmachineText());

			submachineNameLabel.setBounds(x, y, w, h);
			// This is measured from nameBottom, not from y, so the second separator is at
			// nameBottom + h + 5.
			y = nameBottom + h + PADDING + 3;

            submachineNameLabel.setVisible(true);

            points = separatorLines[1].getPoints();
            points[0].setLocation(loc.x, y);
            points[1].setLocation(loc.x + width, y);
            separatorLines[1].setPoints(points);
            separatorLines[1].setVisible(true);
        }

        // Activity labels, if any.
        if (rectView.isActionCompartmentVisible()) {

            y += PADDING + 3;
            x = loc.x + GAP_SIZE;
            w = width - GAP_SIZE * 2;

            // Find all activity labels and the corresponding activities.
			List<NamedElement> activities = new ArrayList<>(1);
			collectStateElements((State) m.getModelElement(), activities);

			// This local variable shadows the field. The figures are taken from
			// this.activityLabels, and each text line i pairs with figure i.
			List<String[]> activityLabels = rectView.getActionTexts();

            for (int i = 0; i < activityLabels.size(); i++) {
				String[] line = activityLabels.get(i);
				BindingLabelFigure label = this.activityLabels.get(i);
				String textA = LabelFormatter.format(line);
				
				if (textA != null) {
					label.setText(textA);

					// entry, exit and do labels show their display text,
					// unless the element is a transition.
					if (line[0] != null) {
						// line[0] holds the keyword and line[2] holds the text shown for entry,
						// exit and do activities.
						if ((line[0].equals("entry") || line[0].equals("exit")
								|| line[0].equals("do")) && !(activities.get(i) instanceof Transition)) {
							label.setEditText(line[2]);
						} else {
							label.setEditText(textA);
						}
					} else {
						label.setEditText(textA);
					}
                    label.setFont(rectView.getFont());
                    label.setVisible(true);
                    label.setEnabled(true);
                    label.setPickable(true);
					
					h = rectView.getTextHeight(textA);
					label.setBounds(x, y, w, h);
					
					// Increment y so that next label position is correct.
					y += h;
				}
			}
		} else {
            // Hide line separator.
            separatorLines[1].setVisible(false);

            // Hide the activity labels.
            for (int i = 0; i < activityLabels.size(); i++) {
                BindingLabelFigure activityLabel = activityLabels.get(i);
                activityLabel.setVisible(false);
                activityLabel.setEnabled(false);
                activityLabel.setPickable(false);
                activityLabel.setSelected(false);
            }
        }

        // The decoration figure covers the name section.
        if (decorationFigure != null) {
            double decoW = rectView.getWidth();
            // The decoration spans the full width, from the top edge down to the first separator.
            double decoH = nameBottom - loc.y;
            decorationFigure.setVisible(true);
            decorationFigure.setEnabled(true);
            decorationFigure.setBounds(
                    loc.x, loc.y, decoW, decoH);
            decorationFigure.setPickable(true);
        }

        // Submachine mark in the lower right corner of the body.
        double bodyRight = loc.x + width;
        double bodyBottom = loc.y + height;
        double elementW = 15;  // box width
        double elementH = 8;  // box height
        double hPadding = 5;
        double vPadding = 5;
        double gap = 10;

        // For example, with right = 100, the left box spans 55 to 70 and the right box spans 80 to
        // 95, both 13 to 5 above the bottom edge.
        historyMarkerLeft.setBounds(bodyRight - elementW * 2 - gap - hPadding,
                bodyBottom - elementH - vPadding, elementW, elementH);
        historyMarkerRight.setBounds(bodyRight - elementW - hPadding,
                bodyBottom - elementH - vPadding, elementW, elementH);

        // Connector line between the two boxes.
        Point2[] connPoints = historyMarkerConnector.getPoints();
        // The connector runs from the left box's right edge (70) to the right box's left edge
        // (80), at mid-height of the boxes (9 above the bottom).
        connPoints[0].setLocation(bodyRight - hPadding - elementW - gap,
                bodyBottom - vPadding - elementH / 2.0);
        connPoints[1].setLocation(bodyRight - hPadding - elementW,
                bodyBottom - vPadding - elementH / 2.0);
        historyMarkerConnector.setPoints(connPoints);
        historyMarkerConnector.setVisible(true);
    }

	/**
	 * Add all of the states most important elements (entry, exit, and do
	 * activities) to the <code>listToPopulate</code> list parameter.
	 * The entry, do, and exit elements are ordered (inserted) as expected and
	 * any transitions are in order at the end of the list.
	 *
	 * @param state The state we are need children from.
	 * @param listToPopulate The list that will contain these initial contents.
	 */
	private void collectStateElements(State state, List<NamedElement> listToPopulate) {

		if (state.getEntry() != null) {
			listToPopulate.add(state.getEntry());
		}
		if (state.getDoActivity() != null) {
			listToPopulate.add(state.getDoActivity());
		}
		if (state.getExit() != null) {
			listToPopulate.add(state.getExit());
		}
		listToPopulate.addAll(StateHelper.getInternalTransitions(state));
    }

    /**
     * Collects the figures of this view, including the name label and the
     * activity labels.
     */
    protected void refreshAll() {
        resetFigureList();
        collectChildFigures();
        addFigures(contentFigures);
        addChild(nameLabel);
        addFigures(activityLabels);
    }

    /**
     * Returns the presentations linked to this submachine state; currently always empty.
     * @param rectView The element we are looking for.
     * @return An empty list.
     */
	@SuppressWarnings("java:S1172")
	private List<Presentation> findHyperlinks(SubmachineStatePresentation rectView) {

        // Because this list is always empty, the decoration figure is never created and the body
        // is never decorated.
        return new ArrayList<>();
    }

	/**
	 * Creates the decoration BadgeFigure if the state has linked presentations
	 * and the figure doesn't already exist.
	 */
	private void ensureDecorationFigure() {

		PresentationModel m = (PresentationModel) getModel();
		SubmachineStatePresentation rectView = (SubmachineStatePresentation) m.getPresentation();
		List<Presentation> nav = findHyperlinks(rectView);

		if (!nav.isEmpty() && decorationFigure == null) {

			int fillStyle = 4 | 1;

			decorationFigure = new BadgeFigure();
			decorationFigure.setFlags(fillStyle);
			decorationFigure.setFilled(false);
			decorationFigure.setOpacity(0.0F);
			decorationFigure.setModel(m);
			decorationFigure.setDepth(-1);

			decorationFigure.addListener(bodyFigure);

			addChild(decorationFigure);
		}
	}

    /**
     * Sets the stacking depth of the decoration figure.
     * @param depth the layer value to use
     */
    protected void setDecorationDepth(int depth) {
        if (decorationFigure != null) {
            decorationFigure.setDepth(depth);
        }
    }

    // ------------------------------------------------------------------
    // Transition Mode Button
    // ------------------------------------------------------------------

    /**
     * Builds (or rebuilds) the transition mode button figure.
     */
    @Override
    protected void updateTools() {
        refreshTransitionMode();
        syncTransitionModeButton();
        setToolDepth(getDepth() - 2);
    }

    /**
     * Creates the transition mode button figure if necessary.
     */
    private void refreshTransitionMode() {
        ensureTransitionModeButton();
    }

    /**
     * Creates the transition mode button if it doesn't already exist.
     */
    private void ensureTransitionModeButton() {
        if (transitionModeButton == null) {
            IconHandle icon = new IconHandle((ImageIcon) IconProvider.getTransitionIcon());
            transitionModeButton = new ActivityNodeBadge(
                    icon, "SetMode%CreateTransitionMode",
                    1);
            transitionModeButton.setFloating(true);
            transitionModeButton.setActionMode(0);
        }
        // This runs on every update, whether or not the button already existed.
        registerTool(transitionModeButton);
    }

    /**
     * Syncs the transition mode button position to the current state.
     */
    private void syncTransitionModeButton() {
        if (transitionModeButton != null) {
            Point2 pos = findTransitionModeLocation();
            // When no position is found, the button is dropped, and ensureTransitionModeButton()
            // recreates it on the next update.
            if (pos == null) {
                removeNode(transitionModeButton);
                transitionModeButton = null;
                return;
            }
            applyDefaults(transitionModeButton);
            transitionModeButton.setLocation(pos);
        }
    }

    /**
     * Finds the position of the transition mode button.
     *
     * @return The position, or null if the button is not to be shown.
     */
    private Point2 findTransitionModeLocation() {
        SubmachineStatePresentation rectView = (SubmachineStatePresentation) ((PresentationModel) getModel()).getPresentation();
        return LabelPlacement.rectLabelPosition(rectView, transitionModeButton);
    }

}
