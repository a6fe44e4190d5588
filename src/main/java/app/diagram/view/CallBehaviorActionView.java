/*
 * Renders a call behavior action node as several child figures: a transparent body figure that the
 * name and compartment figures listen to, a filled rounded compartment, a multiline name label, an
 * icon strip, an optional hyperlink icon and mini icons. The constructor caches the presentation
 * and its UML element, then createWidgets builds each figure once and update() recomputes every
 * bound from the presentation's location and size. update() calls createWidgets again, so each
 * create method guards against a second copy, while the hyperlink icon and mini icons are removed
 * and, when shown, rebuilt on each pass. Depths are offsets from the presentation depth: the name,
 * labels and icon strip draw at depth-4 and the body at the full depth.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.ModelObject;
import net.dalvavo.golf.widget.Pen;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.CallBehaviorAction;

public class CallBehaviorActionView extends BaseNodeView {
    /**
     * Taken off the height before the name is centred: for height 60 the block is centred in 50,
     * so its centre sits 25 below the top instead of 30.
     */
    private static final double NAME_MARGIN = 10.0;
	private static final byte LINE_STYLE = 2;
	private static final byte FILL_STYLE = 2;
	private static final byte SHAPE_STYLE = 7;
	private static final byte TEXT_STYLE = 2; 
 
	/**
	 * Transparent, unfilled figure over the whole node bounds; the name and compartment figures
	 * are registered as its listeners, so it has to be built before them.
	 */
	private BadgeFigure bodyWidget = null;
	private RoundRectFigure compartmentWidget = null;

	private CallBehaviorActionIcons actionPlugin = null;
	private CallBehaviorActionPresentation presentation = null;
	private CallBehaviorAction actionElement = null;
	private IconFigure diagramIcon;
	private BadgeFigure diagramIconHoverWidget;
	private IconFigure[] miniIcons;
	private ActivityNodeBadge transitionButton;
	/**
	 * Static, so setButtonIcons replaces the icons for every instance of this view at once.
	 */
	private static Object[] buttonIcons;

	public CallBehaviorActionView(Presentation model) {
		this.presentation = (CallBehaviorActionPresentation) model;
		this.actionElement = (CallBehaviorAction) model.getModelElement();
		setModel(new PresentationModel(actionElement, presentation));
		setDepth(presentation.getDepth());
		setFocusable(false);
		
		createWidgets();
		update();
	}

	@Override
	public void setActivated(boolean activated) {
		// Both figures are used without checks, so this is only valid after createWidgets has run,
		// which the constructor ensures.
		bodyWidget.setActive(activated);
		compartmentWidget.setActive(activated);
		this.update();
	}

	public void update() {
		setDepth(presentation.getDepth());
		// Runs on every update; the create methods return early once their figure exists, but
		// updateDiagramIcon inside it rebuilds the hyperlink icon each time.
		createWidgets();
		updateCompartmentLayout();
		updateBodyLayout();
		updateNameLayout();
		actionPlugin.update();
		updateHighlight();
		updateTools();
		updateDiagramIconLayout();
		updateMiniIcons();
		// Runs after updateMiniIcons so the freshly rebuilt mini icons are included when depths
		// are assigned.
		updateDepth();
		updateStyle();
		updateLayout();
	}

	public void handleNotification(Notifier notifier, Object msg) {
		// While the presentation reports itself invalid, notifications are ignored and the figures
		// stay as last drawn.
		if (!presentation.isValid()) {
			return;
		}

		update();
	}

	private void createWidgets() {
		// Body first: createNameWidget and createCompartmentWidget add listeners to bodyWidget and
		// would dereference null if it did not exist yet.
		this.createBodyWidget();
		this.createNameWidget();
		this.createCompartmentWidget();
		this.createDecorations();
		// actionPlugin must exist before updateDepth and updateStyle below, which call it without
		// a check.
		createActionPlugin();
		this.updateDiagramIcon();
		this.updateDepth();
		this.updateStyle();
		this.updateLayout();
	}

	private void updateDiagramIcon() {
		// Any earlier icon pair is taken off first so repeated updates do not stack copies.
		if (diagramIcon != null) {
            removeChild(diagramIcon);
		}
		if (diagramIconHoverWidget != null) {
            removeChild(diagramIconHoverWidget);
		}
		List links = ExtensionUtil.getHyperlinks(presentation);
		boolean isShowDiagramIcon = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
		// The icon appears only when the presentation has at least one hyperlink and the
		// preference is on; both are read on every update.
		if (links.size() > 0 && isShowDiagramIcon) {
			IconHandle diagramIconHandle = new IconHandle(
					(ImageIcon) IconProvider.getHyperlinkIcon());
			this.diagramIcon = new IconFigure(diagramIconHandle);
            this.addChild(diagramIcon);
			// A transparent badge is added with the icon and is given the same bounds in
			// updateDiagramIconLayout.
			this.diagramIconHoverWidget = new BadgeFigure();
            this.addChild(diagramIconHoverWidget);
		}
	}

	private void createActionPlugin() {
		// Built once; it then gets style, depth and update calls for the life of the view.
		if (actionPlugin == null) {
			actionPlugin = new CallBehaviorActionIcons(presentation);
            addChild(actionPlugin);
		}
	}

	private void createNameWidget() {
		// Only the first call configures the inherited nameWidget; later calls leave its settings
		// alone.
		if (this.nameWidget == null) {
			this.nameWidget = DiagramFactory.getInstance().createLabel();
	        this.nameWidget.setTextLayout((byte) 1);
	        this.nameWidget.setModel(getModel());
	        this.nameWidget.setOpacity(0.0F);
	        this.nameWidget.setMultiline(true);
	        this.nameWidget.setFlags(0 | 0x40 | 0x80);
			// Registered as a listener of bodyWidget, which therefore must already exist.
			bodyWidget.addListener(this.nameWidget);
            addChild(this.nameWidget);
		}
	}

	private void createBodyWidget() {
		if (bodyWidget == null) {
			bodyWidget = new BadgeFigure();
			bodyWidget.setFlags(0 | 4 | 1);
			bodyWidget.setModel(getModel());

			bodyWidget.setFilled(false);
			bodyWidget.setOpacity(0.0F);

			bodyWidget.addListener(bodyWidget);
			bodyWidget.addListener(this);
            addChild(bodyWidget);
		}
	}
	
	private void createCompartmentWidget() {
		if (this.compartmentWidget == null) {
            int mask = 0 | 4 | 1;
			this.compartmentWidget = new RoundRectFigure();
			this.compartmentWidget.setFlags(mask);

            this.compartmentWidget.setFilled(true);
			this.compartmentWidget.setModel(getModel());
			this.compartmentWidget.setLineWidth(2);
            this.compartmentWidget.setVisible(true);
			this.compartmentWidget.setFocusable(false);
			this.compartmentWidget.setSelectable(false);
			this.bodyWidget.addListener(this.compartmentWidget);

            addChild(this.compartmentWidget);
		}
	}

    /**
     * Called from both createWidgets and update; it reaches nameWidget and actionPlugin without
     * checks, so it relies on createNameWidget and createActionPlugin having run.
     */
    public void updateStyle() {
        bodyWidget.setFillStyle(FILL_STYLE);

        compartmentWidget.setLineStyle(LINE_STYLE);
        compartmentWidget.setFillColor(ViewStyles
                .getFillColor(presentation));
        compartmentWidget.setShapeStyle(SHAPE_STYLE);

        this.nameWidget.setLineStyle(TEXT_STYLE);
        this.nameWidget.setFillStyle(TEXT_STYLE);

        // With no text pen from the view styles the name keeps its previous pen.
        Pen activationPen = ViewStyles.getTextPen(presentation);
        if (activationPen != null) {
            nameWidget.setTextPen(activationPen);
        }

        setLabelStyles(TEXT_STYLE, TEXT_STYLE);
        this.actionPlugin.setLineStyle(TEXT_STYLE);
        this.actionPlugin.setFillColor(ViewStyles.getFillColor(presentation));
    }

	public void updateLayout() {
		// Body and name share layer 1 and the compartment uses layer 2; no other figure gets a
		// layer here.
		this.bodyWidget.setLayer((byte) 1);
		this.compartmentWidget.setLayer((byte) 2);
		this.nameWidget.setLayer((byte) 1);
		setTextLayer((byte) 1);
	}

    public void updateDepth() {
        int depth = getDepth();
        // With view depth 20 the compartment gets 19, the name, labels and icon strip 16, and the
        // body, hyperlink icon and mini icons 20.
        compartmentWidget.setDepth(depth - 1);
        nameWidget.setDepth(depth - 4);
        setLabelDepth(depth - 4);
        bodyWidget.setDepth(depth);
        actionPlugin.setDepth(depth - 4);
        setDiagramIconDepth(depth);
        setMiniIconsDepth(depth);
    }

	private void setDiagramIconDepth(int depth) {
		// Both are checked because updateDiagramIcon only creates them, as a pair, when a
		// hyperlink icon is shown.
		if (diagramIcon != null && diagramIconHoverWidget != null) {
			diagramIcon.setDepth(depth);
			diagramIconHoverWidget.setDepth(depth);
		}
	}

	private void updateDiagramIconLayout() {
		if (diagramIcon != null && diagramIconHoverWidget != null) {
			// The 16x16 icon sits above the node's top-right corner, overlapping it by 4: for
			// x=100, width=80 and y=50 it goes to (176, 34).
			diagramIcon.setLocation(presentation.getLocation().x
					+ presentation.getWidth() - 4.0,
					presentation.getLocation().y - 16.0);
			diagramIcon.setWidth(16.0);
			diagramIcon.setHeight(16.0);
			diagramIcon.setFlags(512);

			// The hover badge covers exactly the icon's bounds; unlike the icon it is transparent,
			// selectable and focusable and carries the view's model.
			diagramIconHoverWidget.setLocation(
					presentation.getLocation().x
							+ presentation.getWidth() - 4.0,
					presentation.getLocation().y - 16.0);
			diagramIconHoverWidget.setWidth(16.0);
			diagramIconHoverWidget.setHeight(16.0);
			diagramIconHoverWidget.setOpacity(0.0F);
			diagramIconHoverWidget
					.setFlags(512);
			diagramIconHoverWidget.setSelectable(true);
			diagramIconHoverWidget.setFocusable(true);
			diagramIconHoverWidget.setModel(getModel());
		}
	}
    
	private void updateMiniIcons() {
        RectPresentation rectPresentation = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
		removeMiniIconsFromList();
		createMiniIcons(rectPresentation);
		layoutMiniIcons(rectPresentation);
	}
	
	private void removeMiniIconsFromList() {
		// Only once a mini icon array exists, every IconFigure whose flags equal exactly 4096, the
		// value layoutMiniIcons assigns, is taken out; the hyperlink icon with flags 512 stays.
		if (miniIcons != null) {
			List old = getFigures();
			// Matches are collected first and removed afterwards, so the index loop is not
			// disturbed by removals.
			List oldMiniIcons = new ArrayList();
			for (int i=0; i < old.size(); i++) {
				ChildFigure child = (ChildFigure) old.get(i);
				if (child instanceof IconFigure) {
					int capabilities = child.getFlags();
					if (4096 == capabilities) {
						oldMiniIcons.add(child);
					}
				}
			}
			
			for (int i=0; i < oldMiniIcons.size(); i++) {
				old.remove(oldMiniIcons.get(i));
			}
		}
	}
	
	private void createMiniIcons(RectPresentation model) {
		List iconList = model.getMiniIconNames();
		// An empty name list gives a zero-length array, so the later loops do nothing.
		if (iconList != null && isMiniIconVisible() == true) {
			miniIcons = new IconFigure[iconList.size()];
			net.dalvavo.jomt.jview.DiagramView diagramView = AppContext.instance.getDiagramView();
			IconProvider provider = null;
			// Uses the open diagram view's icon provider when there is one, otherwise a new
			// provider built from the message bundle.
			if (diagramView != null) {
				provider = diagramView.getIconProvider();
			} else {
				provider = new IconProvider(MessageBundle.getBundle());
			}
			for (int i=0; i < iconList.size(); i++) {
				ImageIcon icon = (ImageIcon) provider.getIcon((String) iconList.get(i));
				miniIcons[i] = new IconFigure(new IconHandle(icon));
				// The 4096 flag that marks these icons for removal is set later, in
				// layoutMiniIcons.
				attachFigure(miniIcons[i], true);
			}
		}
	}
	
	private boolean isMiniIconVisible() {
		if (PreferenceStore.instance.getBoolean("mini_icon.diagram_icon_visibility") == true) {
			return true;
		} else {
			return false;
		}
	}

	private void layoutMiniIcons(RectPresentation rectPresentation) {
		if (miniIcons != null) {
			if (miniIcons != null) {
				double offset = 0;
				// hasDecoration returns false, so the offset starts at 0.
				if (hasDecoration(rectPresentation)) {
					offset += 20;
				}
				for (int i=0; i < miniIcons.length; i++) {
					// Icons run to the right of the node's right edge, 20 apart and 16 above its
					// top: with x=100, width=80 and y=50 they land at (180, 34), (200, 34) and
					// (220, 34).
					miniIcons[i].setLocation(rectPresentation.getLocation().x + rectPresentation.getWidth() + offset, rectPresentation.getLocation().y - 16.0);
					offset += 20;
				}
			}
		}
		if (miniIcons != null) {
			for (int i=0; i < miniIcons.length; i++) {
				miniIcons[i].setWidth(16.0);
				miniIcons[i].setHeight(16.0);
				miniIcons[i].setFlags(4096);
			}
		}
	}

    /**
     * Ignores its argument and returns false.
     */
    private boolean hasDecoration(ModelObject model) {
        return false;
    }

	private void setMiniIconsDepth(int depth) {
		if (miniIcons != null) {
			for (int i=0; i < miniIcons.length; i++) {
				miniIcons[i].setDepth(depth);
			}
		}
	}
	
	private void updateNameLayout() {
		CallBehaviorActionPresentation presentation = this.presentation;
		Point2 bodyPosition = presentation.getLocation();

        double centerX = bodyPosition.x + presentation.getWidth() / 2.0;
    	// For y=50, height 60, stereotype height 12 and name height 16 this gives 50 + 25 - 14 =
    	// 61, and the name then starts at 73 once the stereotype height is added below.
    	double y = bodyPosition.y + (presentation.getHeight() - NAME_MARGIN)
				/ 2.0
				- (presentation.getStereotypeHeight() + presentation.getNameHeight())
				/ 2.0;
		// If the stereotypes and name are taller than the space, the top lands above the node; y
		// then falls back to the top plus half the header offset.
		if (y < bodyPosition.y) {
			y = bodyPosition.y + presentation.getHeaderOffset() / 2.0;
		}
		
    	// The name is 20 narrower than the node and centred, leaving 10 on each side.
    	double width = presentation.getWidth() - 20;
		double height = presentation.getNameHeight();
    	double x = centerX - width / 2.0;
    	y += presentation.getStereotypeHeight();

    	nameWidget.setFont(presentation.getNameFont());
    	nameWidget.setText(presentation.getLabel());
    	// The label text is shown, but only the bare name is offered for editing.
    	nameWidget.setEditText(presentation.getName());
    	nameWidget.setBounds(x, y, width, height);
    	// The stereotypes fill the line the name was pushed below.
    	updateStereotypeLabels();
    	stackStereotypes(x, y, width);
    }

	private void updateBodyLayout() {
		CallBehaviorActionPresentation m = this.presentation;
		Point2 position = presentation.getLocation();

		bodyWidget.setBounds(position.x, position.y, m.getWidth(), m.getHeight());
	}
    
    /**
     * Returns true when the UML 1.4 notation preference is off.
     */
    private boolean isUml14NotationDisabled() {
        if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
            return false;
        } else {
            return true;
        }
    }

    private void updateCompartmentLayout() {
        Point2 position = presentation.getLocation();
        double x = position.x;
        double y = position.y;
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // Without UML 1.4 notation the compartment takes the plain bounds; otherwise its corner
        // arc width is a third of the width capped at 25 and its arc height is the full height, so
        // width 60 gives 20 and width 120 gives 25.
        if (isUml14NotationDisabled()) {
            compartmentWidget.setBounds(x, y, width, height);
        } else {
            double rWidth = Math.min(width / 3.0, 25.0);
            compartmentWidget.setRoundRect(x, y, width, height, rWidth, height);
        }
    }
	
	@Override
	protected void updateTools() {
        createButtons();
		updateTransitionButton();
        setToolDepth(getDepth() - 4);
	}

	private void createButtons() {
		createTransitionButton();
	}

	private void createTransitionButton() {
		// A new button is requested from BadgeFactory on every update rather than reused, and is
		// then registered as a tool.
		transitionButton = BadgeFactory.forPresentation((ActivityNodePresentation) getPresentation());
		if (transitionButton != null) {
			transitionButton.setAutoHide(true);
			transitionButton.setMargin(0);
		}
		registerTool(transitionButton);
	}
	
	private void updateTransitionButton() {
		if (transitionButton != null) {
			Point2 p = getTransitionButtonPoint();
			// When no position is found the button is removed and the field cleared; the next
			// update requests another.
			if (p == null) {
				removeTool(transitionButton);
				transitionButton = null;
			} else {
				showTool(transitionButton);
				transitionButton.setLocation(p);
			}
		}
	}
	
	private Point2 getTransitionButtonPoint() {
		return LabelPlacement.rectLabelPosition(presentation, transitionButton); 
	}
	
    protected Object[] getButtonIcons() {
        return buttonIcons;
    }

    public static void setButtonIcons(Object[] icons) {
        buttonIcons = icons;
    }

    @Override
    protected void createDecorations() {
        super.createDecorations();
        // The decorations built by the superclass are made visible for this node.
        setDecorationsVisible(true);
    }
}
