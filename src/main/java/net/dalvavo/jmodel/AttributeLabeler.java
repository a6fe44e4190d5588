package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.VisibilityKind;

/**
 * Writes an attribute the way a class box lists it: "+ name : Type [0..*] = default".
 */
public class AttributeLabeler {

    /**
     * The attribute's line in the box.
     */
    public String format(ClassifierPresentation presentation, Property attribute) {
        // The visibility mark comes first, then the same "name : Type" text that is edited in
        // place.
        StringBuilder text = new StringBuilder(visibilityMark(attribute.getVisibility()));
        text.append(getEditText(attribute));
        // Multiplicity is left out only for exactly 1..1. For example, 0..1 adds " [0..1]" and
        // 1..-1 adds " [1..*]".
        if (attribute.getLower() != 1 || attribute.getUpper() != 1) {
            text.append(" [").append(multiplicityText(attribute)).append(']');
        }
        // A null or empty default adds nothing.
        if (attribute.getDefault() != null && !attribute.getDefault().isEmpty()) {
            text.append(" = ").append(attribute.getDefault());
        }
        return text.toString();
    }

    /**
     * A multiplicity as the views write it: "0..*", or the one bound when both are the same.
     */
    static String multiplicityText(MultiplicityElement element) {
        // A negative upper bound is unbounded and is written "*". For example, 0..-1 gives "0..*",
        // and 3..3 gives "3".
        String upper = element.getUpper() < 0 ? "*" : String.valueOf(element.getUpper());
        return element.getLower() == element.getUpper() ? upper : element.getLower() + ".." + upper;
    }

    /**
     * The text edited in place: "name : Type", or the name alone without a type.
     */
    public String getEditText(Property attribute) {
        // A null name becomes empty, so an unnamed typed attribute reads " : Type".
        String name = attribute.getName() == null ? "" : attribute.getName();
        Type type = attribute.getType();
        // The type is left out when it is missing or has no name.
        return type == null || type.getName() == null ? name : name + " : " + type.getName();
    }

    /**
     * Static attributes are underlined.
     */
    public boolean isUnderlined(Property attribute) {
        return attribute.isStatic();
    }

    /**
     * "+ ", "- ", "# " or "~ " for the visibility.
     */
    static String visibilityMark(VisibilityKind visibility) {
        // PUBLIC and any value not listed fall through to "+ ".
        switch (visibility.getValue()) {
        case VisibilityKind.PRIVATE:
            return "- ";
        case VisibilityKind.PROTECTED:
            return "# ";
        case VisibilityKind.PACKAGE:
            return "~ ";
        default:
            return "+ ";
        }
    }
}
