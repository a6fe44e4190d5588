package net.dalvavo.golf.model;

import org.eclipse.uml2.uml.Element;

/**
 * An object of the view model that stands for an element of the UML model.
 */
public interface ModelObject {

    /**
     * The UML element that this object of the view model stands for.
     */
    Element getModelElement();
}
