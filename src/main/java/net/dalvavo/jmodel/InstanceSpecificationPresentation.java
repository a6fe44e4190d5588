package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Slot;

/**
 * An instance specification shown as a box with its name and slots.
 */
public class InstanceSpecificationPresentation extends LabelPresentation {
    private boolean slotAreaVisible = true;
    /**
     * Empty slots start hidden, while the slot compartment itself starts shown.
     */
    private boolean emptySlotVisible;

    /**
     * Whether the slot compartment is shown.
     */
    public boolean isSlotAreaVisible() {
        return slotAreaVisible;
    }

    public void setSlotAreaVisible(boolean slotAreaVisible) {
        boolean old = this.slotAreaVisible;
        this.slotAreaVisible = slotAreaVisible;
        fireChange("slotAreaVisible", old, slotAreaVisible);
    }

    /**
     * Whether slots without a value are listed.
     */
    public boolean isEmptySlotVisible() {
        return emptySlotVisible;
    }

    public void setEmptySlotVisible(boolean emptySlotVisible) {
        boolean old = this.emptySlotVisible;
        this.emptySlotVisible = emptySlotVisible;
        fireChange("emptySlotVisible", old, emptySlotVisible);
    }

    /** The width of a new instance symbol. */
    public static final double DEFAULT_WIDTH = 20;
    /** The height of a new instance symbol. */
    public static final double DEFAULT_HEIGHT = 35;

    public double getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    public double getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    /**
     * The first classifier of the instance, or null.
     */
    public Classifier getClassifier() {
        if (getModelElement() instanceof InstanceSpecification) {
            List<Classifier> classifiers = ((InstanceSpecification) getModelElement()).getClassifiers();
            // Only the first of several classifiers is used; an empty list gives null rather than
            // failing.
            return classifiers.isEmpty() ? null : classifiers.get(0);
        }
        return null;
    }

    /**
     * The slots, one array each: the name of the defining feature and the value text ("" when
     * the slot has no value); none without a classifier, which the slots' features belong to.
     */
    public List<String[]> getSlotValues() {
        List<String[]> values = new ArrayList<String[]>();
        if (getClassifier() != null) {
            // The cast holds because getClassifier returns non-null only when the model element is
            // an InstanceSpecification.
            for (Slot slot : ((InstanceSpecification) getModelElement()).getSlots()) {
                // A slot without a defining feature, or with an unnamed one, gets "" as its name.
                String name = slot.getDefiningFeature() == null || slot.getDefiningFeature().getName() == null ? ""
                        : slot.getDefiningFeature().getName();
                // Only the first value is shown. A value whose text is null becomes "" on the next
                // line, so no entry holds null.
                String value = slot.getValues().isEmpty() ? "" : slot.getValues().get(0).stringValue();
                values.add(new String[] {name, value == null ? "" : value});
            }
        }
        return values;
    }

    /**
     * A slot as listed: "name = value".
     */
    public String getSlotLabel(String[] slot) {
        // Expects at least two entries, as getSlotValues builds them; {"age", "42"} gives "age =
        // 42", and an empty value gives "age = ".
        return slot[0] + " = " + slot[1];
    }


    /**
     * The instance as UML writes it: its name, a colon and its classifiers, for example
     * "alice : Customer" (": Customer" for an anonymous one); its name alone without classifiers.
     */
    @Override
    protected String getDefaultLabel() {
        String name = super.getDefaultLabel();
        // Without classifiers the plain name is kept, with no colon.
        if (!(getModelElement() instanceof InstanceSpecification)
                || ((InstanceSpecification) getModelElement()).getClassifiers().isEmpty()) {
            return name;
        }
        List<String> names = new ArrayList<String>();
        for (Classifier classifier : ((InstanceSpecification) getModelElement()).getClassifiers()) {
            // An unnamed classifier still adds "", so "" and "Customer" join as ", Customer".
            names.add(classifier.getName() == null ? "" : classifier.getName());
        }
        // "alice" with Customer and Account gives "alice : Customer, Account"; an empty name drops
        // the space, giving ": Customer".
        return (name.isEmpty() ? "" : name + " ") + ": " + String.join(", ", names);
    }

    /**
     * The height of the name area: the label's lines.
     */
    public double getNameAreaHeight() {
        return getLabelHeight();
    }
}
