package app.diagram.view;

import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.MessageEnd;
import org.eclipse.uml2.uml.OccurrenceSpecification;

/**
 * Finds the lifeline that a message end lies on.
 */
public class LifelineResolver {

    /**
     * The lifeline that the message end covers; null for a gate, for null, or for an end on no
     * lifeline.
     */
    public static Lifeline getLifeline(MessageEnd end) {
        if (end instanceof OccurrenceSpecification) {
            OccurrenceSpecification occurrence = (OccurrenceSpecification) end;
            return occurrence.getCovereds().isEmpty() ? null : occurrence.getCovereds().get(0);
        }
        return null;
    }
}
