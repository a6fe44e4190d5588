package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.DestructionOccurrenceSpecification;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.OccurrenceSpecification;

/**
 * Where the events of a lifeline lie along it: where the diagram shows them.
 */
public final class LifelineGeometry {

    private LifelineGeometry() {
    }

    /**
     * Whether the lifeline is covered by a destruction.
     */
    public static boolean hasDestruction(Lifeline lifeline) {
        return getDestruction(lifeline) != null;
    }

    /**
     * The destruction occurrence on the lifeline; null when it has none.
     */
    public static DestructionOccurrenceSpecification getDestruction(Lifeline lifeline) {
        if (lifeline != null) {
            // Returns the first destruction in covered-by order; any later one is not looked at.
            for (InteractionFragment fragment : lifeline.getCoveredBys()) {
                if (fragment instanceof DestructionOccurrenceSpecification) {
                    return (DestructionOccurrenceSpecification) fragment;
                }
            }
        }
        return null;
    }

    /**
     * How far below the top of the lifeline's head the event lies: the middle of the presentation
     * that shows the event on the lifeline's diagram; 0 when the diagram shows it nowhere.
     */
    public static double getEventY(Presentation lifeline, OccurrenceSpecification event) {
        // A null event, or a lifeline on no diagram, gives 0; the lifeline presentation itself
        // must not be null.
        if (event != null && lifeline.getDiagram() != null) {
            for (Presentation presentation : lifeline.getDiagram().getPresentations()) {
                if (presentation.getModelElement() == event) {
                    // Matched by identity. For example, an event shown at y 300 with height 20
                    // under a head at y 100 gives 300 + 10 - 100 = 210.
                    return presentation.getLocation().y + presentation.getHeight() / 2 - lifeline.getLocation().y;
                }
            }
        }
        return 0;
    }
}
