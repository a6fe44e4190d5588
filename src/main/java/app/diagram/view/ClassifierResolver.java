package app.diagram.view;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Lifeline;

/**
 * Finds the classifier that a lifeline stands for.
 */
public class ClassifierResolver {

    /**
     * The type of the element that the lifeline represents; null when it represents none or its
     * type is not a classifier.
     */
    public static Classifier resolve(Lifeline lifeline) {
        if (lifeline == null) {
            return null;
        }
        ConnectableElement represents = lifeline.getRepresents();
        // A lifeline that represents no element, or whose element has no type or a type that is
        // not a classifier, gives null rather than failing on the cast.
        if (represents != null && represents.getType() instanceof Classifier) {
            return (Classifier) represents.getType();
        }
        return null;
    }
}
