package net.dalvavo.jmodel;

import java.util.List;

import org.eclipse.uml2.uml.DestructionOccurrenceSpecification;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.OccurrenceSpecification;

/**
 * Where the events of a lifeline lie along it. The events are spaced EVENT_SPACING apart, in the
 * order the lifeline is covered by them, starting one spacing below the head.
 */
public final class LifelineGeometry {

    /** The distance between two events of a lifeline. */
    public static final double EVENT_SPACING = 30;

    private LifelineGeometry() {
    }

    /**
     * Whether the lifeline is covered by a destruction.
     */
    public static boolean hasDestruction(Lifeline lifeline) {
        if (lifeline != null) {
            for (InteractionFragment fragment : lifeline.getCoveredBys()) {
                if (fragment instanceof DestructionOccurrenceSpecification) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * How far below the top of its lifeline's head the event lies; 0 for null or an event on no
     * lifeline.
     */
    public static double getEventY(OccurrenceSpecification event) {
        if (event == null || event.getCovereds().isEmpty()) {
            return 0;
        }
        List<InteractionFragment> fragments = event.getCovereds().get(0).getCoveredBys();
        return (fragments.indexOf(event) + 1) * EVENT_SPACING;
    }
}
