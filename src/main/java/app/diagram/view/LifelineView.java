/*
 * Draws a sequence-diagram lifeline: the inherited object header, a vertical line below it, a name
 * label with content assist and a message-creation button. createChildren adds the line after the
 * inherited children, and update() recomputes the line's two end points after the inherited
 * update. layoutAll sizes an internal header node and classifier presentation from this
 * presentation, then updates the child view, label, styles and depths in that order. The button is
 * dropped when the presentation is excluded from dragging or no position is found for it.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.LifelineGeometry;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jutil.LabelPlacement;
import net.dalvavo.jomt.jview.IconProvider;

import org.eclipse.uml2.uml.Lifeline;

public class LifelineView extends ObjectLifelineShape {

    /**
     * Created in createChildren; updateDepth, applyStyleDefaults, updateLayout and
     * updateLifelineEnds use it without a check.
     */
    private ArrowFigure lifelineWidget;
    private ToolButton messageButton;
    /**
     * Static, so setButtonIcons changes the icons for every lifeline view.
     */
    private static Object[] buttonIcons;

    public LifelineView(LifelinePresentation presentation) {
        super(presentation);
    }

    @Override
    public void setActivated(boolean activated) {
        // Only the header shape is marked active, and the update that follows runs whether or not
        // it exists.
        if (objectShape != null) {
            objectShape.setActive(activated);
        }
        this.update();
    }

    @Override
    public void update() {
        super.update();
        // Runs on every update, so the listener links between the line and the header shapes are
        // re-added each time.
        updateLifelineEnds();
    }

    @Override
    protected void updateDepth() {
        super.updateDepth();
        // The line sits at depth-1 and the text at depth-2. Buttons use depth-4 in updateTools.
        lifelineWidget.setDepth(getDepth() - 1);
        setLabelDepth(getDepth() - 2);
    }

    @Override
    public void applyStyleDefaults() {
        super.applyStyleDefaults();
        // Replaces the line style 3 set at creation with 2 once defaults are applied.
        lifelineWidget.setLineStyle((byte) 2);
        lifelineWidget.setFillStyle((byte) 2);
        lifelineWidget.setShapeStyle((byte) 7);
    }

    @Override
    protected void createChildren() {
        super.createChildren();
        // The line is created after the inherited children because it registers listeners on
        // objectShape.
        createLifelineWidget();
    }

    @Override
    protected void createNameLabel() {
        PresentationModel model = (PresentationModel) this.getModel();

        if (nameWidget == null) {
            nameWidget = DiagramFactory.getInstance().createLabel();
            // Only label widgets that are a LiteralAdapter get content assist set up.
            if (nameWidget instanceof LiteralAdapter){
                ((LiteralAdapter)nameWidget).setupAssist(OperationCompletionSource.getInstance(), ContentAssistKinds.ABOVE, ContentAssistFactory.getInstance().createProvider(), CompletionRenderers.getInstance().createNameRenderer());
            }

            // The label gets its own PresentationModel over the view's model, tagged "name",
            // distinct from the line's model tagged "lifeline".
            PresentationModel nameLabelModel = new PresentationModel(model);
            nameLabelModel.setUserObject("name");
            nameWidget.setModel(nameLabelModel);
            // Underlining is set here only at creation; updateLabelGeometry re-evaluates the
            // preference on every layout.
            if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
                nameWidget.setUnderlined(true);
            }  
            nameWidget.setOpacity(0.0F);
            nameWidget.setAutoSize(false);
            nameWidget.setMultiline(false);
            // The same mask serves as both the flags and the edit capabilities.
            int mask = 0 | 0x40 | 0x80 | 4;
            nameWidget.setFlags(mask);
            nameWidget.setEditCapabilities(mask);

            objectShape.addListener(nameWidget);
            addChild(nameWidget);
        }
        // nameLabel is pointed at the same widget on every call, including when it already
        // existed.
        nameLabel = nameWidget;
    }

    private void createLifelineWidget() {
        PresentationModel model = (PresentationModel) this.getModel();

        if (lifelineWidget == null) {
            lifelineWidget = new ArrowFigure();

            PresentationModel lifelineModel = new PresentationModel(model);
            lifelineModel.setUserObject("lifeline");
            lifelineWidget.setModel(lifelineModel);
            // Replaced with the view depth minus 1 in updateDepth.
            lifelineWidget.setDepth(-1);
            lifelineWidget.setFlags(0 | 4 | 1);
            lifelineWidget.setLineWidth(1);
            lifelineWidget.setLineStyle((byte) 3);

            // Two placeholder points at the origin; updateLifelineEnds moves them to the real
            // ends.
            Point2[] pts = { new Point2(), new Point2() };
            lifelineWidget.setPoints(pts);
            // Listeners are registered both ways between the line and the header shape.
            objectShape.addListener(lifelineWidget);
            lifelineWidget.addListener(objectShape);
            lifelineWidget.addListener(lifelineWidget);

            addChild(lifelineWidget);
        }
        // Visibility, selectability and focusability are reapplied on every call, not only at
        // creation.
        lifelineWidget.setVisible(true);
        lifelineWidget.setSelectable(true);
        lifelineWidget.setFocusable(true);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        // The line goes on layer 3 after the inherited layers are set.
        lifelineWidget.setLayer((byte) 3);
    }

    @Override
    protected void updateLabelText() {
        updateLabelGeometry();
    }

    @Override
    protected void layoutAll() {
        ensureChildView();
        setChildVisible(true);
        setNodesVisible(true);
        initLayers();
        Point2 position = presentation.getLocation();
        baseNode.setLocation(position.x, position.y);
        baseNode.setWidth(presentation.getWidth());
        // The header node always gets height 60, whatever the presentation height.
        baseNode.setHeight(60.0);
        
        // The classifier header is centred horizontally: x=100, width 120 and header width 80
        // start it at x=120.
        classifierPresentation.setLocation(new Point2(position.x + (presentation.getWidth() - getHeaderWidth()) / 2.0, position.y));
        classifierPresentation.setCreationMessage(presentation.getCreationMessage());
        // Its height adds the header offset to the header height.
        classifierPresentation.setSize(getHeaderWidth(), getHeaderHeight() + presentation.getHeaderOffset());
        childView.update();
        updateLabelText();
        setChildStyle();
        setChildLineStyles();
        setDepths();
    }

    @Override
    protected void updateLabelGeometry() {
        LifelinePresentation model = (LifelinePresentation) presentation;

        nameWidget.setVisible(true);
        nameWidget.setText(model.getLabel());
        nameWidget.setEditText(getLifelineLabel());
        // A multi-line label uses text layout 0 and a single line uses 1.
        if (model.getLineCount(model.getLabel()) > 1) {
            nameWidget.setTextLayout((byte) 0);
        } else {
            nameWidget.setTextLayout((byte) 1);
        }
        if (PreferenceStore.instance.getBoolean("basic.show_with_uml14_notation")) {
            nameWidget.setUnderlined(true);
        }  else {
            nameWidget.setUnderlined(false);
        }
        if (model.isCompact()) {
            nameWidget.setMultiline(false);
        } else {
            nameWidget.setMultiline(true);
        }
        nameWidget.setFont(presentation.getFont());

        double y = getNameY(model);

        double textHeight = model.getTextHeight(model.getLabel());
        // With a box drawn the text is 20 narrower than the lifeline and centred on it, leaving 10
        // on each side.
        double textWidth = shouldDrawBox() ? model.getWidth() - 20 : model.getWidth();
        double x = model.getCenterX() - textWidth / 2.0;
        nameWidget.setBounds(x, y, textWidth, textHeight);
    }

    private double getNameY(LifelinePresentation model) {
        double y;
        Lifeline element = (Lifeline) model.getModelElement();
        // State 1 with a destruction puts the name at the destruction event's offset; state 2 with
        // a creation message puts it below a header at least 60 tall (header height 45 gives 60,
        // 80 gives 80); otherwise it sits 4 below the top, plus the stereotype height when
        // stereotypes are shown.
        if (model.getLifelineState() == 1 && (LifelineGeometry.hasDestruction(element))) {
            y = model.getLocation().y + (LifelineGeometry.getEventY(model, LifelineGeometry.getDestruction(element)));
        } else if (model.getLifelineState() == 2 && model.getCreationMessage() != null) {
            double height = Math.max(60.0, getHeaderHeight());
            y = model.getLocation().y +  height;
        } else {
            double stereotypeHeight = model.getStereotypeHeight();
            if (model.isStereotypeVisible() && stereotypeHeight > 0) {
                y = model.getLocation().y + 4.0 + stereotypeHeight + 0.0;
            } else {
                y = model.getLocation().y + 4.0;
            }
        }
        return y;
    }

    private void updateLifelineEnds() {
        // Each header figure is linked to the line only when it exists.
        if (baseNode != null) {
            baseNode.addListener(lifelineWidget);
            lifelineWidget.addListener(baseNode);
        }
        if (objectShape != null) {
            objectShape.addListener(lifelineWidget);
            lifelineWidget.addListener(objectShape);
        }

        LifelinePresentation model = (LifelinePresentation) presentation;
        
        Point2 position = model.getLocation();
        double width = model.getWidth();
        Point2[] pts = lifelineWidget.getPoints();

        // The line starts at the bottom of the presentation, lowered by the header offset in state
        // 2, and runs down by the lifeline length at the centre: x=100, width 80, y=50, height 40
        // and length 300 give (140, 90) to (140, 390).
        double y = position.y + model.getHeight();
        if (presentation.getLifelineState() == 2) {
            y += presentation.getHeaderOffset();
        }

        pts[0].setLocation(position.x + width / 2.0, y);
        pts[1].setLocation(position.x + width / 2.0, y + model.getLifelineLength());
        lifelineWidget.setPoints(pts);
    }
    
    @Override
    protected void updateTools() {
        createButtons();
        updateMessageButton();
        // Tools are placed four levels below the view depth.
        setToolDepth(getDepth() - 4);
    }

    private void createButtons() {
        createMessageButton();
    }
    
    private void createMessageButton() {
        // Created once, but registerTool still runs on every update.
        if (messageButton == null) {
            IconHandle icon = new IconHandle((ImageIcon) IconProvider.getMessageIcon());
            messageButton = new ToolButton(icon, "SetMode%CreateMessageMode", 1,
                    "diagramview.button.drop_down_message");
        	messageButton.setAutoHide(true);
			messageButton.setMargin(0);
        }
        
        registerTool(messageButton);
    }
    
    private void updateMessageButton() {
    	if (messageButton != null) {
            // When the presentation is excluded from dragging, the button is removed and the field
            // cleared, so the next update creates it again.
            if (!LabelPlacement.isExcludedFromDrag(presentation)) {
                Point2 p = LabelPlacement.lifelineLabelPosition((LifelinePresentation) presentation,
                        messageButton);
        		  
				// Finding no position for the button also removes it.
				if (p == null) {
				    removeTool(messageButton);
    				messageButton = null;
				} else {
                    showTool(messageButton);
    				messageButton.setLocation(p);
				}
			} else {
			    removeTool(messageButton);
				messageButton = null;
			}
		}
    }
    
    public static void setButtonIcons(Object[] icons) {
        buttonIcons = icons;
    }

    protected Object[] getButtonIcons() {
        return buttonIcons;
    }
}
