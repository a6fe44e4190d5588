package app.diagram.view;

import java.util.List;

import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Transition;

/**
 * Collects what a state's compartment lists after its entry, do and exit behaviors.
 */
public class ActivityNameCollector {

    /**
     * The state's internal transitions, as {@link StateHelper#getInternalTransitions} gives them.
     */
    public static List<Transition> collect(State state) {
        return StateHelper.getInternalTransitions(state);
    }
}
