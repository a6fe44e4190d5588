/*
 * Draws a diagram frame from one FramePresentation as a body box, a header tab outline, a bold
 * title and a text label. The constructor and every valid change notification run update. update
 * first creates any missing child figures, then recomputes bounds, header text, the tab outline,
 * styles, layers, depths and visibility from the presentation, so figures are built once and
 * refreshed many times. The body figure must exist before the label and tab figures, because both
 * are added as its children. On sequence diagrams, updateTools also places a message tool button
 * beside the frame label.
 */
package app.diagram.view;

import java.awt.Font;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.UMLSequenceDiagram;
import net.dalvavo.jmodel.UMLUseCaseDiagram;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.impl.FramePresentationImpl;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.emf.common.notify.Notifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View of the frame, diagram name and frame label
 */
public class FrameView extends BaseNodeView {

    // arrow and frame view style
    private static final byte DEFAULT_SHADOW = 7;
    /**
     * Passed to setFontStyle of the body, the tab and the label in applyStyles. DEFAULT_ALIGNMENT
     * below goes only to the label's setAlignment.
     */
    private static final byte DEFAULT_BORDER_STYLE = 2;
    private static final byte DEFAULT_ALIGNMENT = 2;

    /**
     * Tab outline drawn around the header. updateArrowShape recomputes its points on every update.
     */
    private ArrowFigure arrowNode;
    /**
     * Frame body. It is created first because the tab and label figures are added as its children.
     */
    private BadgeFigure bodyNode;
    /**
     * Bold title in the header's left slot. It is added to this view but not to the body.
     */
    private BindingLabelFigure titleNode;
    /**
     * Null until updateTools runs on a sequence diagram. It is reset to null whenever the button
     * is removed, so the next updateTools builds a new one.
     */
    private ToolButton messageButton;

    /**
     * Static, so setArguments replaces the array that every FrameView instance returns from
     * getArguments.
     */
    private static Object[] arguments;

    private static final Logger logger = LoggerFactory.getLogger(FrameView.class);

    /**
     * @param presentation presentation of the frame to draw
     */
    public FrameView(FramePresentation presentation) {
        // The model carries no model element, only the frame presentation, which
        // getFramePresentation casts back out on each call.
        setModel(new PresentationModel(null, presentation));
        setDepth(presentation.getDepth());
        // update creates the child figures on its first run, so no separate creation call is
        // needed here.
        update();
    }

    /**
     * Each create method checks its field for null, so repeated calls from update build each
     * figure only once. The body must come first, because the text and arrow creators call
     * bodyNode.addChild.
     */
    public void createChildViews() {
        createBodyNode();
        createTitleNode();
        createTextNode();
        createArrowNode();
    }

    /**
     * Runs on construction and on every valid notification. Geometry and text are set before
     * styles, layers and depths, and visibility is applied last from the presentation.
     */
    public void update() {
        createChildViews();

        updateBounds();
        updateTitleText();
        updateTextContent();
        updateArrowShape();
        applyStyles();
        updateZOrder();
        applyLineStyle();
        applyFillColor();
        updateDepths();
        updateVisibility();
    }

    /**
     * creates the body node of the frame
     */
    private void createBodyNode() {
        if (bodyNode == null) {
            bodyNode = new BadgeFigure();
            bodyNode.setAppearance(2);
            bodyNode.setModel(getModel());
            bodyNode.setFlags(0 | 4 | 1 | 0x20000000);
            bodyNode.setInteractive(true);
            bodyNode.setStyle(0);
            bodyNode.addListener(bodyNode);
            bodyNode.addListener(this);
            addChild(bodyNode, true);
        }
    }

    /**
     * Precondition: the model is a PresentationModel holding a FramePresentation, as the
     * constructor sets up. Any other presentation fails here with a ClassCastException.
     */
    private FramePresentation getFramePresentation() {
        return (FramePresentation) (((PresentationModel) this.getModel()).getPresentation());
    }

    /**
     * creates the arrow node of the frame
     */
    private void createArrowNode() {
        if (arrowNode == null) {
            arrowNode = new ArrowFigure();
            arrowNode.setModel(getModel());
            arrowNode.setInteractive(true);
            arrowNode.setStyle(0);
            // The arrow is attached both to the body and to this view, so createBodyNode must
            // already have run.
            bodyNode.addChild(arrowNode);
            addChild(arrowNode, true);
        }
    }

    /**
     * updates the bounds of the frame's body node
     */
    protected void updateBounds() {
        FramePresentation presentation = getFramePresentation();
        bodyNode.setLocation(presentation.getLocation());
        // Width never drops below the presentation's minimum. For example, a minimum width of 100
        // with a stored width of 80 gives a body 100 wide. Height is taken as is.
        bodyNode.setWidth(Math.max(presentation.getMinWidth(), presentation.getWidth()));
        bodyNode.setHeight(presentation.getHeight());
    }

    /**
     * creates the text node of the frame
     */
    private void createTextNode() {
        // labelFigure is an inherited field, so the null check also skips creation if the
        // superclass has already set it.
        if (labelFigure == null) {
            labelFigure = DiagramFactory.getInstance().createLabel();
            labelFigure.setMargin(1);
            labelFigure.setModel(getModel());
            labelFigure.setOpacity(0.0F);
            labelFigure.setFlags(0 | 0x40 | 0x80 | 0x20000000);
            bodyNode.addChild(labelFigure);
            // Visibility is decided once, at creation, from the diagram type. Later updates do not
            // call this again.
            updateTextVisibility();
            addChild(labelFigure);
        }
    }

    /**
     * hides the frame's text node on class and use case diagrams, shows it otherwise
     */
    private void updateTextVisibility() {
        UMLDiagram diagram = getFramePresentation().getDiagram();
        // Frames on class and use case diagrams show no label text. Every other diagram type shows
        // and focuses the label, and so does a null diagram, since instanceof is false for null.
        if (diagram instanceof UMLClassDiagram || diagram instanceof UMLUseCaseDiagram) {
            labelFigure.setDisplayed(false);
            labelFigure.setFocused(false);
        } else {
            labelFigure.setDisplayed(true);
            labelFigure.setFocused(true);
        }
    }

    /**
     * creates the title node of the frame
     */
    private void createTitleNode() {
        // The title is added only to this view, not to the body, and it cannot be selected.
        if (titleNode == null) {
            titleNode = DiagramFactory.getInstance().createLabel();
            titleNode.setMargin(1);
            titleNode.setOpacity(0.0F);
            titleNode.setSelectable(false);
            addChild(titleNode);
        }
    }

    /**
     * updates the shape of the frame's arrow node
     */
    private void updateArrowShape() {
        FramePresentation presentation = getFramePresentation();

        Point2 position = presentation.getLocation();
        // Header tab size. With titleWidth 40, labelWidth 60 and headerHeight 15, the width is
        // 20+60+40=120 and the height is 5+15+5=25.
        double width = 20 + presentation.getLabelWidth() + presentation.getTitleWidth();
        double height = 5 + presentation.getHeaderHeight() + 5;

        Point2 points[] = new Point2[4];
        // Points run from near the top right down the right edge, across a 10-unit diagonal cut,
        // to the bottom left. For the example above at (0,0) they are (120,1), (120,15), (110,25)
        // and (0,25).
        points[0] = new Point2(position.x + width, position.y + 1);
        points[1] = new Point2(position.x + width, position.y + height - 10);
        points[2] = new Point2(position.x + width - 10, position.y + height);
        points[3] = new Point2(position.x, position.y + height);

        arrowNode.setPoints(points);
    }

    /**
     * returns the current diagram name for use in the frame's text node
     */
    private String getDiagramName(FramePresentation presentation) {
        UMLDiagram diagram = presentation.getDiagram();
        // Returns an empty subtitle when there is no diagram or the diagram has no name. Otherwise
        // the title comes from the implementation class, so the presentation must be a
        // FramePresentationImpl.
        if (diagram == null || diagram.getName() == null) {
            return "";
        }
        return ((FramePresentationImpl) presentation).getDiagramTitle();
    }

    /**
     * updates the text and location of the frame's text node
     */
    private void updateTextContent() {
        FramePresentation presentation = getFramePresentation();

        labelFigure.setText(presentation.getLabel());
        labelFigure.setSubtitle(getDiagramName(presentation));

        Point2 position = presentation.getLocation();
        labelFigure.setFont(getPresentation().getFont());
        {
            // The label sits right after the title slot, at 10 units of padding plus the title
            // width. With titleWidth 40 at x=0 it starts at x=50, at the same y+5 as the title.
            double x = position.x + 10 + presentation.getTitleWidth();
            double y = position.y + 5;
            double width = presentation.getLabelWidth();
            double height = presentation.getHeaderHeight();

            labelFigure.setBounds(new Area(x, y, width, height));
        }
    }

    /**
     * updates the title which is shown at the top of the frame
     */
    private void updateTitleText() {
        FramePresentation presentation = getFramePresentation();
        titleNode.setText(presentation.getTitle());
        // Only a font whose style is exactly ITALIC keeps italics. A plain or bold font, or one
        // already bold-italic (style BOLD|ITALIC), takes the else branch and is derived as bold
        // only.
        if (presentation.getFont().getStyle() == Font.ITALIC) {
            titleNode.setFont(presentation.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        } else {
            titleNode.setFont(presentation.getFont().deriveFont(Font.BOLD));
        }

        Point2 position = presentation.getLocation();
        {
            // The title fills the header's left slot at (x+10, y+5), with the title width and the
            // header height. updateTextContent and updateArrowShape lay out the rest of the header
            // around this slot.
            double x = position.x + 10;
            double y = position.y + 5;
            double width = presentation.getTitleWidth();
            double height = presentation.getHeaderHeight();
            titleNode.setBounds(new Area(x, y, width, height));
        }
    }

    /**
     * Subject and argument are ignored. Every notification on a valid presentation rebuilds the
     * whole view through update.
     */
    public void handleNotification(Notifier subject, Object argument) {
        // If the presentation is no longer valid, we won't update
        if (!getFramePresentation().isValid()) {
            return;
        }

        update();
    }

    protected void updateDepths() {
        // The body gets the view depth, the tab one less and the label two less; depth 10 gives
        // 10, 9 and 8. The title's depth is not set here.
        bodyNode.setDepth(getDepth());
        arrowNode.setDepth(getDepth() - 1);
        labelFigure.setDepth(getDepth() - 2);
    }

    protected void applyLineStyle() {
        FramePresentation presentation = getFramePresentation();

        // The body and the tab share the presentation's line colour and the same corner value of
        // 5.
        bodyNode.setCornerRadius(5);
        bodyNode.setLineColor(ViewStyles.getLineColor(presentation));

        arrowNode.setCorner(5);
        arrowNode.setLineColor(ViewStyles.getLineColor(presentation));
    }

    private void applyFillColor() {
        FramePresentation presentation = getFramePresentation();

        // The body and the tab take the same style from ViewStyles, replacing the style 0 set when
        // they were created.
        bodyNode.setStyle(ViewStyles.getStyle(presentation));
        arrowNode.setStyle(ViewStyles.getStyle(presentation));
    }

    /**
     * Shadow and fill colour go to the body and the tab only. The label gets the alignment and
     * border-style constants, and the title is styled in updateTitleText instead.
     */
    public void applyStyles() {
        FramePresentation presentation = getFramePresentation();

        bodyNode.setFontStyle(DEFAULT_BORDER_STYLE);
        bodyNode.setColor(ViewStyles.getFillColor(presentation));
        bodyNode.setShadow(DEFAULT_SHADOW);

        arrowNode.setFontStyle(DEFAULT_BORDER_STYLE);
        arrowNode.setColor(ViewStyles.getFillColor(presentation));
        arrowNode.setShadow(DEFAULT_SHADOW);

        labelFigure.setAlignment(DEFAULT_ALIGNMENT);
        labelFigure.setFontStyle(DEFAULT_BORDER_STYLE);
    }

    public void updateZOrder() {
        bodyNode.setLayer((byte) 3);
        labelFigure.setPlacement(1);
    }

    public void updateVisibility() {
        // Defaults to visible when no presentation is available. All four figures share the single
        // result.
        boolean visible = true;

        FramePresentation presentation = getFramePresentation();
        if (presentation != null) {
            visible = presentation.isVisible();
        }

        bodyNode.setVisible(visible);
        arrowNode.setVisible(visible);
        titleNode.setVisible(visible);
        labelFigure.setVisible(visible);
    }

    @Override
    protected void updateTools() {
        // Only sequence diagrams get tools. On other diagrams the message button is never created.
        if (isSequenceDiagram()) {
            updateDropDownMenu();
            updateMessageButton();
            // Tools sit four levels below the view's depth.
            setToolDepth(getDepth() - 4);
        }
    }

    private void updateDropDownMenu() {
        createMessageButton();
    }

    private void createMessageButton() {
        if (messageButton == null) {
            // The provider's icon is cast to ImageIcon, so it must be one.
            IconHandle handle = new IconHandle((ImageIcon) IconProvider.getMessageIcon());
            messageButton = new ToolButton(handle, "SetMode%CreateMessageMode", 1,
                    "diagramview.button.drop_down_message");
            messageButton.setEnabled(true);
            messageButton.setPriority(0);
        }
        // Registration runs on every call, even when the button already existed.
        registerTool(messageButton);
    }

    private void updateMessageButton() {
        if (messageButton == null) {
            return;
        }

        FramePresentation presentation = (FramePresentation) ((PresentationModel) getModel()).getPresentation();
        // A hidden frame drops the button entirely. Nulling the field makes the next updateTools
        // create and register a fresh one.
        if (!presentation.isVisible()) {
            removeTool(messageButton);
            messageButton = null;
        } else {
            Point2 position = LabelPlacement.frameLabelPosition(presentation, messageButton);
            // When LabelPlacement finds no position, the button is removed the same way. Otherwise
            // it is shown at the computed point.
            if (position == null) {
                removeTool(messageButton);
                messageButton = null;
            } else {
                showTool(messageButton);
                messageButton.setLocation(position);
            }
        }
    }

    public static void setArguments(Object[] args) {
        FrameView.arguments = args;
    }

    protected Object[] getArguments() {
        return arguments;
    }

    /**
     * @return is it the model of sequence diagram
     */
    public boolean isSequenceDiagram() {
        // Any exception while reading the diagram is logged and treated as "not a sequence
        // diagram". Examples are a null model, a null presentation or a failed cast.
        try {
            return ((PresentationModel) this.getModel()).getPresentation().getDiagram() instanceof UMLSequenceDiagram;
        } catch (Exception ex) {
            logger.error("An exception has occurred", ex);
            return false;
        }
    }
}
