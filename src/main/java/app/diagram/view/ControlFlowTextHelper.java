package app.diagram.view;

import org.eclipse.uml2.uml.ControlFlow;

/**
 * The text that the name label of a control flow shows.
 */
public class ControlFlowTextHelper {

    /**
     * "name [guard]", as {@link LabelTexts#getNameText} gives it for any activity edge.
     */
    public static String getDisplayText(ControlFlow flow) {
        return LabelTexts.getNameText(flow);
    }
}
