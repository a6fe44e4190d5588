package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.InteractionConstraint;

/**
 * A combined fragment: a frame with its operator and operands.
 */
public class CombinedFragmentPresentation extends LabelPresentation {
    private final List<LabelPresentation> guardLabels = new ArrayList<LabelPresentation>();

    /**
     * The operator written in the tag, for example "alt".
     */
    @Override
    protected String getDefaultLabel() {
        // The operator's literal, for example "alt" or "loop"; without a combined fragment it
        // falls back to the default label.
        return getModelElement() instanceof CombinedFragment
                ? ((CombinedFragment) getModelElement()).getInteractionOperator().getLiteral() : super.getDefaultLabel();
    }

    /**
     * The guard label of the operand at the index, or null without one: there is one for each
     * operand, made when the operand has none yet, the size of its text as the view shows it
     * ("[paid]").
     */
    public LabelPresentation getGuardLabel(int index) {
        // Labels are made lazily, one for each operand still without one, and without firing a
        // change. Without a combined fragment the count is 0, so the cast below is never reached.
        while (guardLabels.size() < getOperandCount()) {
            InteractionConstraint guard = ((CombinedFragment) getModelElement()).getOperands().get(guardLabels.size())
                    .getGuard();
            // An operand without a guard or a specification gets "[]".
            String text = "[" + (guard == null || guard.getSpecification() == null ? ""
                    : guard.getSpecification().stringValue()) + "]";
            guardLabels.add(JmodelFactory.INSTANCE.createLabelPresentation());
            guardLabels.get(guardLabels.size() - 1).setAttachedPresentation(this);
            guardLabels.get(guardLabels.size() - 1).setSize(getTextWidth(text), getTextHeight(text));
        }
        // An index outside the labels gives null.
        return index >= 0 && index < guardLabels.size() ? guardLabels.get(index) : null;
    }

    /**
     * Labels pair with operands by position, so a label added here belongs to the operand at its
     * index.
     */
    public void addGuardLabel(LabelPresentation label) {
        guardLabels.add(label);
        label.setAttachedPresentation(this);
        fireChange("guardLabels", null, label);
    }

    private int getOperandCount() {
        return getModelElement() instanceof CombinedFragment
                ? ((CombinedFragment) getModelElement()).getOperands().size() : 0;
    }

    /**
     * How far the operand at the index starts below the top: the header (the operator tag with
     * 4 of padding) and then the rest divided evenly among the operands.
     */
    public double getOperandOffset(int index) {
        // The header is the tag height with 4 above and below. For a tag height of 12, a height of
        // 100 and 2 operands, the header is 20, operand 0 starts at 20 and operand 1 at 20 + 80 /
        // 2 = 60.
        double header = getLabelHeight() + 8;
        // At least 1, so a fragment with no operands does not divide by zero.
        int count = Math.max(1, getOperandCount());
        return header + index * (getHeight() - header) / count;
    }

    /**
     * Where the guard of the operand at the index goes when it is placed automatically: 10 in
     * from the left and 4 below the operand's top (below the tag for the first operand).
     */
    public Point2 getGuardDefaultPosition(int index, String condition) {
        // The position depends only on the operand index.
        return new Point2(getLeftX() + 10, getTop() + getOperandOffset(index) + 4);
    }
}
