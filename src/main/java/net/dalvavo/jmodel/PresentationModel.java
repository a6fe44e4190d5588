package net.dalvavo.jmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The model of a figure: the UML element that it shows, the presentation that it shows it in,
 * and what the figure stands for within that presentation (the index of an operand, the key of a
 * label, ...).
 */
public class PresentationModel {

    private EObject modelElement;
    private Presentation presentation;
    private Object userObject;

    /**
     * The user object starts as null.
     */
    public PresentationModel(EObject modelElement, Presentation presentation) {
        this.modelElement = modelElement;
        this.presentation = presentation;
    }

    public PresentationModel(EObject modelElement, Presentation presentation, Object userObject) {
        this(modelElement, presentation);
        this.userObject = userObject;
    }

    /**
     * A copy of the other model, for a figure that shows a part of the same element.
     */
    public PresentationModel(PresentationModel other) {
        // The copy holds the same element, presentation and user object, not copies of them.
        // Setters on one model leave the other unchanged, but changes inside the shared objects
        // show in both.
        this(other.modelElement, other.presentation, other.userObject);
    }

    public EObject getModelElement() {
        return modelElement;
    }

    public void setModelElement(EObject modelElement) {
        this.modelElement = modelElement;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    /**
     * What the view marks the model with, such as "Multiplicity" for an end's multiplicity label.
     */
    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        // Unlike Presentation, these setters tell no listener.
        this.userObject = userObject;
    }
}
