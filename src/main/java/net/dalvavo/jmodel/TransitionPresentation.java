package net.dalvavo.jmodel;

import java.util.List;

/**
 * A transition between states, with its trigger, guard and effect label.
 */
public class TransitionPresentation extends PathPresentation {
    private LabelPresentation subLabel;
    private boolean uml14Notation;

    /**
     * The second label of the transition (its guard when drawn apart), or null.
     */
    public LabelPresentation getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(LabelPresentation subLabel) {
        LabelPresentation old = this.subLabel;
        this.subLabel = subLabel;
        fireChange("subLabel", old, subLabel);
    }

    /**
     * The labels along the line with the second label.
     */
    @Override
    public List<LabelPresentation> getLineLabels() {
        List<LabelPresentation> labels = super.getLineLabels();
        // This adds to the list that super returns, so that list must be modifiable and fresh on
        // each call. The sub-label is added even when it is null.
        labels.add(subLabel);
        return labels;
    }

    /**
     * Whether the transition is drawn the way UML 1.4 drew it.
     */
    public boolean isUml14Notation() {
        return uml14Notation;
    }

    public void setUml14Notation(boolean uml14Notation) {
        boolean old = this.uml14Notation;
        this.uml14Notation = uml14Notation;
        fireChange("uml14Notation", old, uml14Notation);
    }
}
