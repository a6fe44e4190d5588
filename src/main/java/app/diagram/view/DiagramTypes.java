package app.diagram.view;

import net.dalvavo.jmodel.Presentation;

import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.StateMachine;

/**
 * Tells which kind of diagram a presentation is drawn on, from the UML element it shows.
 */
public class DiagramTypes {

    /**
     * True when the presentation's element lies in an activity (an activity diagram), false when
     * it lies in a state machine or in neither.
     */
    public static boolean isActivityDiagram(Presentation presentation) {
        // Walks up the owners, starting at the element itself, and the nearest activity or state
        // machine decides. A presentation with no element gives false.
        for (Element e = presentation.getModelElement(); e != null; e = e.getOwner()) {
            if (e instanceof Activity) {
                return true;
            }
            if (e instanceof StateMachine) {
                return false;
            }
        }
        return false;
    }
}
