package app.diagram.view;

import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * The texts that labels show for UML elements.
 */
public class LabelTexts {

    /**
     * The name label of an activity edge: "name [guard]", either part left out when the edge
     * lacks it; empty for neither.
     */
    public static String getNameText(ActivityEdge edge) {
        String name = edge.getName() == null ? "" : edge.getName();
        ValueSpecification guard = edge.getGuard();
        String guardText = guard == null ? null : guard.stringValue();
        // An empty guard string counts as no guard, so no "[]" appears.
        if (guardText == null || guardText.isEmpty()) {
            return name;
        }
        // Name "go" with guard "x > 0" gives "go [x > 0]"; without a name, "[x > 0]".
        return name.isEmpty() ? "[" + guardText + "]" : name + " [" + guardText + "]";
    }
}
