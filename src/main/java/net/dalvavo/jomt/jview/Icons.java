package net.dalvavo.jomt.jview;

import javax.swing.Icon;

/**
 * The icons of the flow tool buttons, made by {@link IconProvider} like the other tool icons.
 */
public class Icons extends IconProvider {

    /**
     * Private, so no instance is made outside; the static getters need none.
     */
    private Icons() {
        super(null);
    }

    public static Icon getControlFlowIcon() {
        return icon("control_flow", null);
    }

    public static Icon getObjectFlowIcon() {
        return icon("object_flow", null);
    }

    public static Icon getFlowTransitionIcon() {
        return icon("flow_transition", null);
    }
}
