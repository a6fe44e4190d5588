package net.dalvavo.jmodel;

import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.ObjectFlow;

/**
 * An activity edge between activity nodes.
 */
public class ActivityEdgePresentation extends PathPresentation {
    private LabelPresentation weightLabel;

    /**
     * The label of the edge's weight, or null.
     */
    public LabelPresentation getWeightLabel() {
        return weightLabel;
    }

    public void setWeightLabel(LabelPresentation weightLabel) {
        LabelPresentation old = this.weightLabel;
        this.weightLabel = weightLabel;
        if (weightLabel != null) {
            // The new label is attached to this edge; the old label's attachment is left as it
            // was.
            weightLabel.setAttachedPresentation(this);
        }
        fireChange("weightLabel", old, weightLabel);
    }

    /**
     * The labels along the line with the weight label.
     */
    @Override
    public List<LabelPresentation> getLineLabels() {
        List<LabelPresentation> labels = super.getLineLabels();
        // Adds to the list that the superclass returns, which must be changeable; the weight label
        // comes last.
        labels.add(weightLabel);
        return labels;
    }

    public boolean hasWeightLabel() {
        return weightLabel != null;
    }

    /**
     * Whether the weight label is there and shown.
     */
    public boolean isWeightVisible() {
        return weightLabel != null && weightLabel.isVisible();
    }

    /**
     * Whether the edge is an object flow.
     */
    public boolean isObjectFlow() {
        // False when there is no model element.
        return getModelElement() instanceof ObjectFlow;
    }


    /**
     * Whether the edge has a name to show.
     */
    public boolean hasRoleName() {
        // An empty name counts as no name.
        return getName() != null && !getName().isEmpty();
    }
}
