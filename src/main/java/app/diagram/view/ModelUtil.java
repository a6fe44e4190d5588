package app.diagram.view;

import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

/**
 * Reads what a figure's model object stands for.
 */
public class ModelUtil {

    /**
     * The presentation of a figure's model; null when the model is not a presentation model.
     */
    public static Presentation presentationOf(Object model) {
        // A null model is no instance either, so it also gives null.
        return model instanceof PresentationModel ? ((PresentationModel) model).getPresentation() : null;
    }
}
