package net.dalvavo.jmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The model of a figure: the UML element that it shows and the presentation that it shows it in.
 */
public class PresentationModel {

    private EObject modelElement;
    private Presentation presentation;

    public PresentationModel(EObject modelElement, Presentation presentation) {
        this.modelElement = modelElement;
        this.presentation = presentation;
    }

    public EObject getModelElement() {
        return modelElement;
    }

    public Presentation getPresentation() {
        return presentation;
    }
}
