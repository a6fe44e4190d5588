package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Trigger;

/**
 * Collects the triggers that a UML state defers.
 */
public class TriggerCollector {

    /**
     * The deferrable triggers of the state; none for null.
     */
    public static List<Trigger> collect(State state) {
        // A new list on each call, so the caller may change it without touching the state's
        // triggers.
        return state == null ? new ArrayList<Trigger>() : new ArrayList<Trigger>(state.getDeferrableTriggers());
    }
}
