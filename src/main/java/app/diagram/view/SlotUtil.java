package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Slot;

/**
 * Reads the slots of UML instance specifications.
 */
public class SlotUtil {

    /**
     * The slots of the instance, in their order; a copy.
     */
    public static List<Slot> getSlots(InstanceSpecification instance) {
        // Changing the returned list leaves the instance's slots unchanged. A null instance
        // throws.
        return new ArrayList<Slot>(instance.getSlots());
    }
}
