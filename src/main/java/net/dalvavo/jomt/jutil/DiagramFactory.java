package net.dalvavo.jomt.jutil;

import app.diagram.view.BindingLabelFigure;
import app.diagram.view.TextFieldElement;
import net.dalvavo.jmodel.PresentationModel;

/**
 * Makes the labels that the views put together, set up as the views expect them new.
 */
public class DiagramFactory {

    /**
     * One shared instance; the factory keeps no state.
     */
    private static final DiagramFactory INSTANCE = new DiagramFactory();

    public static DiagramFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A label without a model, drawing no border: an in-place editor, edited once it is made
     * editable, with content assist once set up.
     */
    public BindingLabelFigure createLabel() {
        return new TextFieldElement();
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
        // This goes through createLabel, so an override of it changes editable labels as well.
        BindingLabelFigure label = createLabel();
        label.setEditable(true);
        return label;
    }

    // The names under which the views ask for a label.

    /**
     * A label without a model that fits its bounds to its text.
     */
    public BindingLabelFigure createTextLabel() {
        BindingLabelFigure label = createLabel();
        // This is also built on createLabel, so it has no model and draws no border either.
        label.setAutoSize(true);
        return label;
    }
}
