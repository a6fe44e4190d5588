package app.diagram.view;

import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.MessageEnd;
import org.eclipse.uml2.uml.OccurrenceSpecification;

/**
 * Helpers for message ends.
 */
public class MessageEndUtil {

    /**
     * The lifeline that the end occurs on, or null for an end that is not an occurrence (a gate)
     * or covers none.
     */
    public static Lifeline getLifeline(MessageEnd end) {
        // A null end also fails the instanceof test and gives null. A message without that end
        // therefore has no lifeline.
        if (!(end instanceof OccurrenceSpecification)) {
            return null;
        }
        return ((OccurrenceSpecification) end).getCovered();
    }
}
