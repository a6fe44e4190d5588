/*
 * Draws a pseudostate as a filled four-point diamond inscribed in the presentation's bounds, over
 * a transparent body figure, plus a transition-creation button. The constructor creates the
 * widgets before the first update. Each update sets the depth, creates any missing widget,
 * recomputes the diamond corners from location and size and repositions the button. Choice
 * presentations place the button with the rectangle rule and others with the right-side rule, and
 * the button is dropped when no position is found.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ChoicePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.PseudoStatePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;

public class PseudoStateView extends BaseNodeView {

    private static final byte BODY_LINE_STYLE = 2;

    private static final byte DIAMOND_STYLE = 7;

    /**
     * Transparent figure over the full bounds; the diamond is registered as its listener.
     */
    private BadgeFigure bodyWidget;
	private ArrowHeadNode diamondWidget;
	private ActivityNodeBadge transitionModeButton;
	/**
	 * Static, so setButtonIcons changes the icons for every pseudostate view.
	 */
	private static Object[] buttonIcons;

	public PseudoStateView(PseudoStatePresentation model) {
		setModel(new PresentationModel(model.getModelElement(), model));

        // Widgets must exist before update(), which dereferences bodyWidget and diamondWidget.
        createWidgets();
        update();
	}

    public void handleNotification(Notifier notifier, Object msg) {
        // Invalid presentations are ignored and the figures keep their last state.
        if (!getPresentation().isValid()) {
            return;
        }

        update();
    }

	public void update() {
        setDepth(getPresentation().getDepth());
        updateDepth();
        createWidgets();
        updateGeometry();
        updateTools();
	}

	public void updateDepth() {
		int depth = getDepth();
		bodyWidget.setDepth(depth - 1);
        // The body sits at depth-1 and the shape at depth-2. Buttons also go to depth-2 in
        // updateTools.
        diamondWidget.setDepth(depth - 2);
	}

    private void createWidgets() {
        // The diamond must be created before the body, because createBodyWidget links
        // diamondWidget. In the reverse order it would link null on the first call.
        createDiamondWidget();
        createBodyWidget();
        updateStyle();
        updateLayout();
    }

    private void createBodyWidget() {
        if (bodyWidget == null) {
            PresentationModel model = (PresentationModel) this.getModel();
            // At creation the body takes the presentation depth minus 1; updateDepth later uses
            // the view's depth instead.
            int depth = getPresentation().getDepth();

            bodyWidget = new BadgeFigure();
            int mask = 0 | 1 | 4;
            bodyWidget.setFlags(mask);
            bodyWidget.setModel(model);
            bodyWidget.setDepth(depth - 1);

            bodyWidget.setOpacity(0.0F);
            bodyWidget.addListener(bodyWidget);
            bodyWidget.addListener(this);
            bodyWidget.addListener(diamondWidget);
            attachFigure(bodyWidget, true);
        }
    }

    private void createDiamondWidget() {
        if (this.diamondWidget == null) {
            PresentationModel pseudoStateModel = (PresentationModel) this
                    .getModel();
            int depth = ((PseudoStatePresentation) pseudoStateModel.getPresentation())
                    .getDepth();

            // Four placeholder corners that updateGeometry moves to the midpoints of the sides.
            Point2 pts[] = { new Point2(), new Point2(), new Point2(),
                    new Point2() };
            this.diamondWidget = new ArrowHeadNode(pts);
            this.diamondWidget.setModel(pseudoStateModel);
            this.diamondWidget.setDepth(depth - 2);
            this.diamondWidget.setLineWidth(2);
            this.diamondWidget.setFilled(true);
            this.addChild(this.diamondWidget);
        }
    }

    public void updateStyle() {
        PseudoStatePresentation pseudostate = getPresentation();

        refreshFigure(diamondWidget);

        this.diamondWidget
                .setFillColor(ViewStyles.getFillColor(pseudostate));
        this.diamondWidget.setShapeStyle(DIAMOND_STYLE);

        this.bodyWidget.setFillStyle(BODY_LINE_STYLE);
    }

    public void updateLayout() {
        // The diamond and the body use different layers, 2 and 1.
        diamondWidget.setLayer((byte) 2);
        bodyWidget.setLayer((byte) 1);
    }

    public void updateGeometry() {
        PseudoStatePresentation model = getPresentation();
        Point2 bodyPosition = model.getLocation();

        double width = model.getWidth();
        double height = model.getHeight();

        bodyWidget.setLocation(bodyPosition.x, bodyPosition.y);
        bodyWidget.setWidth(width);
        bodyWidget.setHeight(height);

        // corners of the diamond at the midpoints of the bounds
        Point2[] points = diamondWidget.getPoints();
        // With location (100, 50) and size 40x30 the corners are left (100, 65), top (120, 50),
        // right (140, 65) and bottom (120, 80), in that order.
        points[0].setLocation(bodyPosition.x, bodyPosition.y + height / 2.0);
        points[1].setLocation(bodyPosition.x + width / 2.0, bodyPosition.y);
        points[2].setLocation(bodyPosition.x + width, bodyPosition.y + height / 2.0);
        points[3].setLocation(bodyPosition.x + width / 2.0, bodyPosition.y + height);
        diamondWidget.setPoints(points);
    }

    protected PseudoStatePresentation getPresentation() {
        return (PseudoStatePresentation) ((PresentationModel) this
                .getModel()).getPresentation();
    }

    public boolean isHitAt(Area pickRegion) {
        // Nothing is hit before the body exists.
        if (bodyWidget == null) {
            return false;
        }

        // An empty pick region counts as a hit; otherwise it must meet the body's rectangle, not
        // only the diamond.
        if (!pickRegion.isEmpty() && !bodyWidget.intersects(pickRegion)) {
            return false;
        }

        return true;
    }

	@Override
	protected void updateTools() {
        createButtons();
		updateTransitionButton();
        setToolDepth(getDepth() - 2);
	}

	private void createButtons() {
		createTransitionButton();
	}

	private void createTransitionButton() {
		// Built once and reused, and cleared only when no drop point is found.
		if (transitionModeButton == null) {
			IconHandle icon = new IconHandle(
					(ImageIcon) IconProvider.getTransitionIcon());
			transitionModeButton = new ActivityNodeBadge(icon,
					"SetMode%" + "CreateTransitionMode", 1);
			transitionModeButton.setAutoHide(true);
			transitionModeButton.setMargin(0);
		}
		
		// registerTool runs on every update, including for a button that already exists.
		registerTool(transitionModeButton);
	}

	private void updateTransitionButton() {
		if (transitionModeButton != null) {
			// The button is shown before its point is computed; with no point it is then removed
			// and the field cleared, so the next update builds a new one.
			showTool(transitionModeButton);
			Point2 p = getDropPoint();
			if (p == null) {
				removeTool(transitionModeButton);
				transitionModeButton = null;
			} else {
				transitionModeButton.setLocation(p);
			}
		}
	}

	/**
	 * Places the button with LabelPlacement's right-side rule for the rectangle presentation.
	 */
	private Point2 getAnchorPointOfTransition() {
		RectPresentation model = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
		return LabelPlacement.rightLabelPosition(model, transitionModeButton);
	}
	
	private Point2 getDropPoint() {
		RectPresentation model = (RectPresentation) ((PresentationModel) getModel()).getPresentation();
		// Choice pseudostates place the button with the rectangle rule and all others with the
		// right-side rule.
		if (model instanceof ChoicePresentation) {
			return LabelPlacement.rectLabelPosition(model, transitionModeButton);
		} else {
			return getAnchorPointOfTransition();
		}
	}
	
    protected Object[] getButtonIcons() {
        return buttonIcons;
    }

    public static void setButtonIcons(Object[] icons) {
        buttonIcons = icons;
    }
}
