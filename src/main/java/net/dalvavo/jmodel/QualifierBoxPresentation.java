package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;

/**
 * The box of the qualifiers at one end of an association.
 */
public class QualifierBoxPresentation extends RectPresentation {
    /**
     * The name of the qualifier, "" when it has none.
     */
    public String getQualifierName(Property qualifier) {
        // A null name becomes "", so the label never reads "null".
        return qualifier.getName() == null ? "" : qualifier.getName();
    }

    /**
     * The qualifier as listed in the box: "name : Type", or just the name without a type.
     */
    public String getQualifierLabel(Property qualifier) {
        String name = getQualifierName(qualifier);
        Type type = qualifier.getType();
        // A type without a name is left out, as if there were none. For example, id typed by
        // String gives "id : String".
        return type == null || type.getName() == null ? name : name + " : " + type.getName();
    }
}
