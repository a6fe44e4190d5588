package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interval;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * Finds the constraints of UML model elements and the text that shows them.
 */
public class ConstraintUtil {

    /**
     * The constraints that constrain the element, in the order of the model that holds it; none
     * for null.
     */
    public static List<Constraint> getConstraints(Element element) {
        List<Constraint> constraints = new ArrayList<Constraint>();
        if (element == null) {
            return constraints;
        }
        // The search covers the whole tree under the element's root, so a constraint held anywhere
        // in that model is found.
        EObject root = EcoreUtil.getRootContainer(element);
        // eAllContents leaves out the root itself, so a constraint at the root is checked on its
        // own.
        if (root instanceof Constraint && ((Constraint) root).getConstrainedElements().contains(element)) {
            constraints.add((Constraint) root);
        }
        for (TreeIterator<EObject> it = root.eAllContents(); it.hasNext();) {
            EObject object = it.next();
            if (object instanceof Constraint && ((Constraint) object).getConstrainedElements().contains(element)) {
                constraints.add((Constraint) object);
            }
        }
        return constraints;
    }

    /**
     * The text of the constraint's specification, such as "x &gt; 0", or of an interval its min
     * and max, such as "t..t+3"; empty when it has none.
     */
    public static String getConstraintText(Constraint constraint) {
        ValueSpecification specification = constraint.getSpecification();
        if (specification instanceof Interval) {
            // A missing bound gives an empty side, so an interval with neither bound shows "..".
            return getValueText(((Interval) specification).getMin()) + ".."
                    + getValueText(((Interval) specification).getMax());
        }
        return getValueText(specification);
    }

    private static String getValueText(ValueSpecification specification) {
        // A null specification and a null string value both become the empty string.
        String text = specification == null ? null : specification.stringValue();
        return text == null ? "" : text;
    }
}
