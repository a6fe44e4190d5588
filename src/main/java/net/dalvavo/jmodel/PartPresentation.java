package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.TypedElement;

/**
 * A part of a structured classifier, with its name and the parts nested in it.
 */
public class PartPresentation extends LabelPresentation {
    private boolean labelOnTop = true;

    /**
     * Whether the name is at the top of the part instead of its bottom.
     */
    public boolean isLabelOnTop() {
        return labelOnTop;
    }

    public void setLabelOnTop(boolean labelOnTop) {
        boolean old = this.labelOnTop;
        this.labelOnTop = labelOnTop;
        fireChange("labelOnTop", old, labelOnTop);
    }

    /**
     * The part as UML writes it: its name, a colon and its type, for example "front : Wheel"; its
     * name alone when it has no type.
     */
    @Override
    protected String getDefaultLabel() {
        // The name from the superclass must not be null, as isEmpty is called on it.
        String name = super.getDefaultLabel();
        if (getModelElement() instanceof TypedElement && ((TypedElement) getModelElement()).getType() != null) {
            String type = ((TypedElement) getModelElement()).getType().getName();
            // An unnamed part reads ": Wheel"; a type with no name leaves "front : " with nothing
            // after the colon.
            return (name.isEmpty() ? "" : name + " ") + ": " + (type == null ? "" : type);
        }
        return name;
    }

    /**
     * The multiplicity of the part in brackets, for example "[0..*]"; "" for exactly one.
     */
    public String getSubText() {
        if (getModelElement() instanceof MultiplicityElement) {
            MultiplicityElement part = (MultiplicityElement) getModelElement();
            // Exactly one shows no brackets; any other bounds do.
            if (part.getLower() == 1 && part.getUpper() == 1) {
                return "";
            }
            return "[" + AttributeLabeler.multiplicityText(part) + "]";
        }
        // An element that is no multiplicity element shows nothing either.
        return "";
    }
}
