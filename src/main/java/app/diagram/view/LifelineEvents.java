package app.diagram.view;

import org.eclipse.uml2.uml.DestructionOccurrenceSpecification;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.Lifeline;

/**
 * Finds the occurrences on a lifeline.
 */
public class LifelineEvents {

    /**
     * The destruction occurrence on the lifeline; null when it has none.
     */
    public static DestructionOccurrenceSpecification getDestruction(Lifeline lifeline) {
        for (InteractionFragment fragment : lifeline.getCoveredBys()) {
            if (fragment instanceof DestructionOccurrenceSpecification) {
                return (DestructionOccurrenceSpecification) fragment;
            }
        }
        return null;
    }
}
