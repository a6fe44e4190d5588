package net.dalvavo.jomt.jutil;

import app.diagram.view.BindingLabelFigure;
import app.diagram.view.TextFieldElement;
import net.dalvavo.jmodel.PresentationModel;

/**
 * Makes the labels that the views put together, set up as the views expect them new.
 */
public class DiagramFactory {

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
     * A label that the user may edit in place, with content assist once set up.
     */
    public BindingLabelFigure createEditableLabel() {
        BindingLabelFigure label = new TextFieldElement();
        label.setEditable(true);
        return label;
    }

    /**
     * A label for text that runs upwards: the view that makes it turns it, through the label's
     * transform (as a horizontal partition turns its name).
     */
    public BindingLabelFigure createVerticalLabel() {
        return createLabel();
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

    /**
     * A label edited in place with content assist, as a message's name is.
     */
    public BindingLabelFigure createCommunicationMessageLabel() {
        return new TextFieldElement();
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

    /**
     * The label of an enumeration literal, edited in place as a member's.
     */
    public BindingLabelFigure createLiteralLabel() {
        return createEditableLabel();
    }

    public BindingLabelFigure createNameLabel() {
        return createLabel();
    }

    public BindingLabelFigure createPlainLabel() {
        return createLabel();
    }

    /**
     * A label edited in place with content assist, as a message's name is.
     */
    public BindingLabelFigure createSequenceMessageLabel() {
        return new TextFieldElement();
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

    /**
     * A label without a model that fits its bounds to its text.
     */
    public BindingLabelFigure createTextLabel() {
        BindingLabelFigure label = createLabel();
        label.setAutoSize(true);
        return label;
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
