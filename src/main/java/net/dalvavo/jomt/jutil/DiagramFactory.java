package net.dalvavo.jomt.jutil;

import app.diagram.view.BindingLabelFigure;
import net.dalvavo.jmodel.PresentationModel;

/**
 * Makes the labels that the views put together, set up as the views expect them new.
 */
public class DiagramFactory {

    /**
     * The rotation, in degrees, of a label whose text runs upwards.
     */
    private static final double VERTICAL_ROTATION = -90;

    private static final DiagramFactory INSTANCE = new DiagramFactory();

    public static DiagramFactory getInstance() {
        return INSTANCE;
    }

    public static DiagramFactory getDefault() {
        return getInstance();
    }

    /**
     * A label without a model, not editable, drawing no border.
     */
    public BindingLabelFigure createLabel() {
        return new BindingLabelFigure();
    }

    /**
     * A label bound to the model.
     */
    public BindingLabelFigure createLabel(PresentationModel model) {
        return new BindingLabelFigure(model);
    }

    /**
     * A label that the user may edit in place.
     */
    public BindingLabelFigure createEditableLabel() {
        BindingLabelFigure label = createLabel();
        label.setEditable(true);
        return label;
    }

    /**
     * A label whose text runs upwards, turned a quarter left.
     */
    public BindingLabelFigure createVerticalLabel() {
        BindingLabelFigure label = createLabel();
        label.setRotation(VERTICAL_ROTATION);
        return label;
    }

    /**
     * A label drawn in a shape (a rectangle, or the ellipse of its shape type), without a model,
     * that shows the notation of a node inside another figure.
     */
    public BindingLabelFigure createShape() {
        return createLabel();
    }

    /**
     * A label drawn in a shape, bound to the model.
     */
    public BindingLabelFigure createShape(PresentationModel model) {
        return createLabel(model);
    }

    // The names under which the views ask for a label.

    public BindingLabelFigure createAltLabel() {
        return createLabel();
    }

    public BindingLabelFigure createBindingLabel() {
        return createLabel();
    }

    public BindingLabelFigure createBindingLabelFigure() {
        return createLabel();
    }

    public BindingLabelFigure createCommunicationMessageLabel() {
        return createLabel();
    }

    public BindingLabelFigure createEndLabelFigure() {
        return createLabel();
    }

    public BindingLabelFigure createHorizontalLabel() {
        return createLabel();
    }

    public BindingLabelFigure createLabelFigure() {
        return createLabel();
    }

    public BindingLabelFigure createLabelNode() {
        return createLabel();
    }

    public BindingLabelFigure createLiteralLabel() {
        return createLabel();
    }

    public BindingLabelFigure createNameLabel() {
        return createLabel();
    }

    public BindingLabelFigure createPlainLabel() {
        return createLabel();
    }

    public BindingLabelFigure createSequenceMessageLabel() {
        return createLabel();
    }

    public BindingLabelFigure createSubLabel() {
        return createLabel();
    }

    public BindingLabelFigure createTemplateParameterLabel() {
        return createLabel();
    }

    public BindingLabelFigure createTextBox() {
        return createLabel();
    }

    public BindingLabelFigure createTextLabel() {
        return createLabel();
    }

    public BindingLabelFigure createTextWidget() {
        return createLabel();
    }

    public BindingLabelFigure createBindingLabel(PresentationModel model) {
        return createLabel(model);
    }

    public BindingLabelFigure createContentView(PresentationModel model) {
        return createLabel(model);
    }

    public BindingLabelFigure createItemLabel(PresentationModel model) {
        return createLabel(model);
    }

    public BindingLabelFigure createNameLabel(PresentationModel model) {
        return createLabel(model);
    }

    public BindingLabelFigure createStereotypeLabel(PresentationModel model) {
        return createLabel(model);
    }

    public BindingLabelFigure createTextLabel(PresentationModel model) {
        return createLabel(model);
    }

    public BindingLabelFigure createNodeShape() {
        return createShape();
    }
}
