package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.TransitionKind;

/**
 * Reads what UML states hold.
 */
public class StateHelper {

    /**
     * The internal transitions of the state: those of kind internal that it is the source of, in
     * the order of its outgoing transitions.
     */
    public static List<Transition> getInternalTransitions(State state) {
        List<Transition> transitions = new ArrayList<Transition>();
        // Only outgoing transitions are searched. External and local ones are skipped, and a state
        // with none gives an empty list.
        for (Transition transition : state.getOutgoings()) {
            if (transition.getKind() == TransitionKind.INTERNAL_LITERAL) {
                transitions.add(transition);
            }
        }
        return transitions;
    }
}
