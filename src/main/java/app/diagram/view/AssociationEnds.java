package app.diagram.view;

import java.util.List;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Property;

/**
 * Reads the ends of UML associations.
 */
public class AssociationEnds {

    /**
     * The member end of the association at index (0 is the first end); null when it has no end
     * there.
     */
    public static Property getEnd(Association association, int index) {
        List<Property> ends = association.getMemberEnds();
        // An index below 0 or at or past the number of ends gives null, not an exception. Example:
        // a two-ended association asked for index 2 gives null.
        return index >= 0 && index < ends.size() ? ends.get(index) : null;
    }
}
