package app.diagram.view;

import net.dalvavo.jmodel.ActivityNodePresentation;

/**
 * Rules on activity nodes as their diagram shows them.
 */
public class ActivityNodeRules {

    /**
     * Nodes of a flowchart are joined by flow transitions.
     */
    public static boolean usesFlowTransition(ActivityNodePresentation presentation) {
        // A presentation not yet on a diagram never uses flow transitions.
        return presentation.getDiagram() != null && presentation.getDiagram().isFlowchart();
    }
}
