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
     * The name of the submachine, or null without one.
     */
    public String getSubmachineText() {
        StateMachine submachine = getStateModel() == null ? null : getStateModel().getSubmachine();
        return submachine == null ? null : submachine.getName();
    }

    /**
     * The text shown for the submachine state: "name : Submachine", or ": Submachine" when the
     * name is hidden.
     */
    public String getSubmachineDisplayText() {
        String submachine = getSubmachineText();
        String name = nameHidden || getName() == null ? "" : getName();
        return name + " : " + (submachine == null ? "" : submachine);
    }


    /**
     * As getActionTexts.
     */
    public List<String[]> getActivityTexts() {
        return getActionTexts();
    }

    /**
     * As isActionCompartmentVisible.
     */
    public boolean isActivityVisible() {
        return isActionCompartmentVisible();
    }
}
