package net.dalvavo.jmodel;

import java.util.Objects;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Type;

/**
 * An object drawn as a box, an icon or an image, with its name.
 */
public class ObjectPresentation extends LabelPresentation {
    /**
     * How many objects on the diagram show the same label.
     */
    public int countByLabel(String label) {
        int count = 0;
        if (getDiagram() != null) {
            for (Presentation presentation : getDiagram().getPresentations()) {
                // Counts this object too when it shows the label; the match is exact, and a null
                // label matches nothing.
                if (presentation instanceof ObjectPresentation && presentation.getLabel().equals(label)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A lifeline that represents an element is written with that element's name, as its edit
     * text reads it: "name : Type" when its type is a classifier.
     */
    @Override
    protected String getDefaultLabel() {
        Lifeline lifeline = getBaseLifeline();
        if (lifeline == null || lifeline.getRepresents() == null) {
            return super.getDefaultLabel();
        }
        ConnectableElement represents = lifeline.getRepresents();
        // A missing name or type name is written as empty, so a typed element with no name reads "
        // : Type".
        String name = Objects.toString(represents.getName(), "");
        // A type that is no classifier, or no type at all, leaves the name alone.
        return represents.getType() instanceof Classifier
                ? name + " : " + Objects.toString(represents.getType().getName(), "") : name;
    }

    /**
     * The lifeline shown, or null.
     */
    public Lifeline getBaseLifeline() {
        return getModelElement() instanceof Lifeline ? (Lifeline) getModelElement() : null;
    }

    /**
     * Whether the object is of an active class, drawn with double side lines.
     */
    public boolean isActive() {
        Type type = null;
        // A lifeline is read through the type of what it represents; an instance specification
        // through its first classifier only.
        if (getModelElement() instanceof Lifeline && ((Lifeline) getModelElement()).getRepresents() != null) {
            type = ((Lifeline) getModelElement()).getRepresents().getType();
        } else if (getModelElement() instanceof InstanceSpecification
                && !((InstanceSpecification) getModelElement()).getClassifiers().isEmpty()) {
            type = ((InstanceSpecification) getModelElement()).getClassifiers().get(0);
        }
        // No type, or a type that is no class, counts as not active.
        return type instanceof org.eclipse.uml2.uml.Class && ((org.eclipse.uml2.uml.Class) type).isActive();
    }
}
