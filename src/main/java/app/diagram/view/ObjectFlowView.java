/*
 * Builds and keeps up to date the figure for an object flow edge: a path, an editable name label,
 * a non-editable weight label and an optional connector drawn along the path. The constructor
 * wraps the presentation in a PresentationModel and builds the figures, then update sets the
 * depth, reruns createFigures, initializes, refreshes the name, updates the weight label, layers
 * the labels and updates stereotype labels. Each label creator returns early when its label
 * already exists, so the repeated createFigures calls from update create each label only once.
 * initHook sets the arrow offsets at both ends and removes any connector, and updateCurve feeds
 * the curve or polyline points to the connector only while one exists.
 */
package app.diagram.view;

import java.awt.Color;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.ColorFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ObjectFlowPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.DiagramFactory;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.ObjectFlow;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * Controller that manages the object flow figures.
 */
public class ObjectFlowView extends RelationEditor {
    /**
     * Stays null after removeConnector; applyStyle, placeLabels and updateCurve all check for null
     * before using it.
     */
    private ArrowFigure connector;
    private BindingLabelFigure weightLabel;
    
	private static final byte startAnchor = 2;
	private static final byte endAnchor = 2;
	
    public ObjectFlowView(ObjectFlowPresentation presentation) {
        super();
        PresentationModel model = new PresentationModel(
            presentation.getModelElement(), presentation);
        setModel(model);
        createFigures();
        update();
    }
    
    public void createFigures() {
        createViews();
        createNameLabel();
        createWeightLabel();
        prepareLabels();
        applyStyle();
        hideHandles();
    }
    
    private void createNameLabel() {
        // update calls createFigures each time, and this null check keeps one name label instead
        // of adding another child on every update.
        if (nameLabel == null) {
            PresentationModel model = (PresentationModel)getModel();
            ObjectFlowPresentation of = (ObjectFlowPresentation)model
                .getPresentation();

            BindingLabelFigure label 
                = DiagramFactory.getInstance().createLabel();
            nameLabel = label;
            label.setAutoSize(false);
            PresentationModel labelModel 
                = new PresentationModel(
                    of.getModelElement(), of.getNameLabel());
            label.setModel(labelModel);
            label.setAlignment(1073742020);
            label.setLayer(-2);
            label.setMargin(0.0f);
            // The name label can be edited, but the weight label created below cannot.
            label.setEditable(true);

            addChild(label);
        }
    }
    
    @Override
    protected void createViews() {
        super.createViews();
        // Sets line width mode 5 after the inherited views exist.
        setLineWidthMode(5);
    }
    
    private void createWeightLabel() {
        // The weight label gets no model here; updateWeight binds one or clears it on each update.
        if (weightLabel == null) {
            BindingLabelFigure label 
                = DiagramFactory.getInstance().createLabel();
            weightLabel = label;
            label.setLabelKind((byte) 1);
            label.setAlignment(1073741892);
            label.setLayer(-2);
            label.setMargin(0.0f);
            label.setAutoSize(false);
            label.setMovable(true);
            label.setEditable(false);
            addChild(label);
        }
    }
    
    @Override
    public void applyStyle() {
        PresentationModel model = (PresentationModel)getModel();
        ObjectFlowPresentation of = (ObjectFlowPresentation)model
            .getPresentation();

        super.applyStyle();

        // Line style 2 is applied first, and the text color then overrides it only when ViewStyles
        // gives one.
        nameLabel.setLineStyle(2);
        nameLabel.setFillStyle((byte) 2);
        
        WidgetColor style 
            = ViewStyles.getTextColor(of);
        if (style != null) {
            nameLabel.setLineColor(style);
        }
        
        weightLabel.setLineStyle(2);
        weightLabel.setFillStyle((byte) 2);

        if (connector != null) {
            connector.setLineStyle(1);
        }
        // Both ends use anchor value 2.
        setEndStyles(startAnchor, endAnchor);
    }
    
    /**
     * The link color stored in styleMap takes priority over the 
     * default line style.
     */
    @Override
    protected WidgetColor createLineColor() {
        // The stored value is cast to java.awt.Color, so anything else under "line_color" fails
        // the cast, and a missing entry falls back to the inherited color.
        Color color = (Color) styleMap.get("line_color");
        if(color == null) {
            return super.createLineColor();
        }else {
            return ColorFactory.getInstance().get(color);
        }
    }
    
    @Override
    public void hideHandles() {
        super.hideHandles();
        nameLabel.setHandleMode((byte) 1);
        weightLabel.setHandleMode((byte) 1);
        // Handle mode 1 is set on both labels and on the view itself.
        setHandleMode((byte) 1);
    }
    
    /**
     * Pushes the path back by 2 and puts the labels, and the connector one step further, in front
     * of it. For example, with depth 10 and no split view, delta is 3, so the path gets 8, the
     * labels 7 and the connector 6; the view keeps 10.
     */
    public void placeLabels() {
        // set label and connector in front of path.
        int depth = getDepth();
        setLineDepth(depth - 2);
        int delta = isSplitView()? 4: 3;
        if (connector != null) {
            connector.setLayer(depth - (delta + 1));
        }
        
        nameLabel.setLayer(depth - delta);
        weightLabel.setLayer(depth - delta);
        
        // The view's own name and label depths match the label layers, so they stay in front of
        // the path.
        setNameDepth(depth - delta);
        setLabelDepth(depth - delta);
    }
    
    @Override
    public void update() {
        PresentationModel model = (PresentationModel)getModel();
        ObjectFlowPresentation of = (ObjectFlowPresentation)model
            .getPresentation();
        
        int depth = of.getDepth();
        setDepth(depth);
        
        // createFigures runs again to restore labels and styles before initialize and the label
        // refresh.
        createFigures();
        initialize();
        
        LabelPresentation namePresentation = of.getNameLabel();
        refreshLabel(nameLabel, namePresentation);
       
        updateWeight();
        placeLabels();
        
        // Stereotype labels are updated last, after the depths have been placed.
        updateStereotypeLabels();
    }
    
	@Override
	public void handleNotification(Notifier n, Object argument) {
        // Reads the validity from the current model's presentation, so an invalid presentation
        // skips update entirely.
        if(((PresentationModel)getModel()).getPresentation().isValid() == false) {
        	return;
        }
		update();
	}
    
    @Override
    protected void initHook() {
        PresentationModel model = (PresentationModel)getModel();
        ObjectFlowPresentation of =
            (ObjectFlowPresentation)model.getPresentation();

        setLineOffset(0, ViewStyles.getSourceArrow(of));
        // without a target end the end offset is fixed to 1
        if(LineStyle.getLineArrowType(of) == null) {
        	setLineOffset(1, 1);
        }else {
            setLineOffset(1, ViewStyles.getTargetArrow(of));
        }
        // After the arrow offsets, the view sets justification 0, link mode 1 and then removes any
        // connector.
        setLineJustification((byte) 0);
        setLinkMode(1);
        removeConnector();
    }
    
    @Override
    protected void updateCurve() {
        super.updateCurve();
        PresentationModel model = (PresentationModel)getModel();
        ObjectFlowPresentation of =
            (ObjectFlowPresentation)model.getPresentation();
        
        Point2[] ps = of.getCurvePoints().toArray
            (new Point2[0]);
        
        // Curve points win, and the plain points are used only when there are no curve points.
        if (ps == null || ps.length == 0) {
            ps = of.getPoints().toArray
                (new Point2[0]);
        }
        
        if (ps == null || ps.length == 0) {
            return;
        }
        
        if (connector == null) {
            return;
        }
        
        // A curve connector gets the first two and last two points. With four points p0 to p3 that
        // is p0, p1, p2, p3, and with two points it is p0, p1, p0, p1, so a curve connector reads
        // ps[1] and needs at least two points.
        if (connector instanceof CurveConnectorFigure) {
            ((CurveConnectorFigure)connector).
                setCurve(
                    ps[0].x, ps[0].y,
                    ps[1].x, ps[1].y,
                    ps[ps.length - 2].x, ps[ps.length - 2].y,
                    ps[ps.length - 1].x, ps[ps.length - 1].y);

        }
        else {
            connector.setPoints(ps);
        }
    }

    private void updateWeight() {
        PresentationModel model = (PresentationModel)getModel();
        ObjectFlowPresentation of =
            (ObjectFlowPresentation)model.getPresentation();

        boolean weightVisibility = of.isWeightVisible();
        // Each early return below clears the model, hides and unfocuses the label and collapses
        // its bounds to zero, so a hidden weight never keeps stale text or space.
        if (weightVisibility != true) {
            weightLabel.setModel(null);
            weightLabel.setVisible(false);
            weightLabel.setFocused(false);
            weightLabel.setBounds(0.0, 0.0, 0.0, 0.0);
            return;
        }
        
        LabelPresentation labelPresentation
            = of.getWeightLabel();
        
        ObjectFlow flow =
            (ObjectFlow)of.getModelElement();
        // The flow is checked before the label presentation, so with no model element the label is
        // cleared whatever the presentation holds.
        if(flow == null) {
            weightLabel.setModel(null);
            weightLabel.setVisible(false);
            weightLabel.setFocused(false);
            weightLabel.setBounds(0.0, 0.0, 0.0, 0.0);
        	return;
        }
        ValueSpecification weight = flow.getWeight();
        // The label is bound here before the presentation checks, so any early return below
        // replaces this model with null.
        weightLabel.setModel(new PresentationModel(weight, labelPresentation));

        if (labelPresentation == null) {
            weightLabel.setModel(null);
            weightLabel.setVisible(false);
            weightLabel.setFocused(false);
            weightLabel.setBounds(0.0, 0.0, 0.0, 0.0);
            return;
        }

        if (labelPresentation.isVisible() != true) {
            weightLabel.setModel(null);
            weightLabel.setVisible(false);
            weightLabel.setFocused(false);
            weightLabel.setBounds(0.0, 0.0, 0.0, 0.0);
            return;
        }

        String label = labelPresentation.getLabel();
        if (label == null || label.length() <= 0) {
            weightLabel.setModel(null);
            weightLabel.setVisible(false);
            weightLabel.setFocused(false);
            weightLabel.setBounds(0.0, 0.0, 0.0, 0.0);
            return;
        }

        weightLabel.setAutoSize(false);
        weightLabel.setVisible(true);
        weightLabel.setFocused(true);
        // The edit text is always the label presentation's text, even when the shown text comes
        // from the weight.
        weightLabel.setEditText(labelPresentation.getLabel());
        // The text comes from the weight's value (the label's own text while the flow has none),
        // while the name comes from the label presentation.
        weightLabel.setText(weight != null ? weight.stringValue() : label);
        weightLabel.setFont(labelPresentation.getFont());
        weightLabel.setColor(labelPresentation.getFontColor());
    }

    private void removeConnector() {
        if (connector != null) {
            // Removes the figure from the view as well as dropping the field, so later updateCurve
            // calls return early.
            removeChild(connector);
            connector = null;
        }
    }

    @Override
    public void setFocused(boolean isFocused) {
        super.setFocused(isFocused);
        // Focus is passed on to both labels so they follow the path.
        nameLabel.setFocused(isFocused);
        weightLabel.setFocused(isFocused);
    }
    

    @Override
    protected void refreshLabel(BindingLabelFigure label,
    		LabelPresentation labelPresentation) {
    	super.refreshLabel(label, labelPresentation);
        PresentationModel model = (PresentationModel)label.getModel();
        ObjectFlow flow = (ObjectFlow)model.getModelElement();
		// Reads the flow from the given label's model but always writes the result to nameLabel,
		// whichever label was passed in.
		String text = LabelTexts.getNameText(flow);
		nameLabel.setText(text);
    }
}
