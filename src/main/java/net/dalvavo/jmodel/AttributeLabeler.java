package net.dalvavo.jmodel;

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
        StringBuilder text = new StringBuilder(visibilityMark(attribute.getVisibility()));
        text.append(getEditText(attribute));
        if (attribute.getLower() != 1 || attribute.getUpper() != 1) {
            String upper = attribute.getUpper() < 0 ? "*" : String.valueOf(attribute.getUpper());
            text.append(" [").append(attribute.getLower() == attribute.getUpper() ? upper
                    : attribute.getLower() + ".." + upper).append(']');
        }
        if (attribute.getDefault() != null && !attribute.getDefault().isEmpty()) {
            text.append(" = ").append(attribute.getDefault());
        }
        return text.toString();
    }

    /**
     * The text edited in place: "name : Type", or the name alone without a type.
     */
    public String getEditText(Property attribute) {
        String name = attribute.getName() == null ? "" : attribute.getName();
        Type type = attribute.getType();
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
