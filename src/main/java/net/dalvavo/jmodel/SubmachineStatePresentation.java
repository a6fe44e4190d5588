package net.dalvavo.jmodel;

import java.util.List;

import org.eclipse.uml2.uml.StateMachine;

/**
 * A submachine state: a state that shows the state machine it refers to.
 */
public class SubmachineStatePresentation extends StatePresentation {
    private boolean nameHidden;

    /**
     * Whether the state's own name is hidden, leaving the submachine's.
     */
    public boolean isNameHidden() {
        return nameHidden;
    }

    public void setNameHidden(boolean nameHidden) {
        boolean old = this.nameHidden;
        this.nameHidden = nameHidden;
        fireChange("nameHidden", old, nameHidden);
    }

    /**
     * The text shown for the submachine: "name : Submachine", or ": Submachine" when the name is
     * hidden; null without a submachine.
     */
    public String getSubmachineText() {
        StateMachine submachine = getStateModel() == null ? null : getStateModel().getSubmachine();
        if (submachine == null) {
            return null;
        }
        // A hidden or missing name leaves the text starting with " : ", for example " : Machine".
        String name = nameHidden || getName() == null ? "" : getName();
        return name + " : " + (submachine.getName() == null ? "" : submachine.getName());
    }

    /**
     * The text that the submachine label is edited with: the submachine's name ("" without one).
     */
    public String getSubmachineDisplayText() {
        StateMachine submachine = getStateModel() == null ? null : getStateModel().getSubmachine();
        // Never null: a missing state, submachine or submachine name all give "".
        return submachine == null || submachine.getName() == null ? "" : submachine.getName();
    }
}
