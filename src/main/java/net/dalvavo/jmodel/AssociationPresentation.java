/*
 * Holds an association line's constraint labels and the qualifier boxes of its two ends, on top of
 * what the inherited path presentation keeps. Each adder appends to its list, links the added
 * presentation back to this one, and fires a change. getEndLabels adds to the inherited labels of
 * one end the constraint labels tied to the association end at the other index. The qualifier
 * getters read the boxes by position.
 */
package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.Constraint;

/**
 * An association: a line with its name, role, multiplicity and constraint labels at its ends.
 */
public class AssociationPresentation extends PathPresentation {
    private boolean constraintVisible = true;

    /**
     * Whether the constraint labels are shown.
     */
    public boolean isConstraintVisible() {
        return constraintVisible;
    }

    public void setConstraintVisible(boolean constraintVisible) {
        boolean old = this.constraintVisible;
        this.constraintVisible = constraintVisible;
        fireChange("constraintVisible", old, constraintVisible);
    }

    private final List<LabelPresentation> constraintLabels = new ArrayList<LabelPresentation>();
    private final List<QualifierBoxPresentation> qualifierBoxes = new ArrayList<QualifierBoxPresentation>();

    /**
     * The labels of the association's constraints.
     */
    public List<LabelPresentation> getConstraintLabels() {
        return Collections.unmodifiableList(constraintLabels);
    }

    public void addConstraintLabel(LabelPresentation label) {
        constraintLabels.add(label);
        label.setAttachedPresentation(this);
        // The old value is null because the change reports an addition, not a replacement.
        fireChange("constraintLabels", null, label);
    }

    /**
     * The labels by an end with the labels of the constraints on its member end.
     */
    @Override
    public List<LabelPresentation> getEndLabels(int end) {
        List<LabelPresentation> labels = super.getEndLabels(end);
        for (LabelPresentation label : constraintLabels) {
            if (label.getModelElement() instanceof Constraint
                    && ((Constraint) label.getModelElement()).getConstrainedElements().contains(getAssociationEnd(1 - end))) {
                labels.add(label);
            }
        }
        return labels;
    }

    /**
     * The qualifier boxes of end A and end B, in that order.
     */
    public List<QualifierBoxPresentation> getQualifierBoxes() {
        return Collections.unmodifiableList(qualifierBoxes);
    }

    public void addQualifierBox(QualifierBoxPresentation box) {
        // Boxes are read by position, so end A's box must be added before end B's.
        qualifierBoxes.add(box);
        box.setParent(this);
        fireChange("qualifierBoxes", null, box);
    }

    private RectPresentation qualifierBox(int index) {
        // With fewer boxes than the index asks for, for example one box and index 1, a new
        // RectPresentation stands in. The B getters then return its initial location and size
        // instead of throwing.
        return index < qualifierBoxes.size() ? qualifierBoxes.get(index) : new RectPresentation();
    }

    public Point2 getQualifierBoxLocationA() {
        return qualifierBox(0).getLocation();
    }

    public double getQualifierBoxWidthA() {
        return qualifierBox(0).getWidth();
    }

    public double getQualifierBoxHeightA() {
        return qualifierBox(0).getHeight();
    }

    public Point2 getQualifierBoxLocationB() {
        return qualifierBox(1).getLocation();
    }

    public double getQualifierBoxWidthB() {
        return qualifierBox(1).getWidth();
    }

    public double getQualifierBoxHeightB() {
        return qualifierBox(1).getHeight();
    }
}
