package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionUse;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * The text of an interaction use, as its "ref" frame shows it.
 */
public class InteractionUseLabels {

    /**
     * "recipient = name(arguments) : value", with the parts that the use lacks left out: the
     * return value's recipient, the referred interaction's name (else the use's own name), the
     * arguments (the parentheses only when there are some) and the return value.
     */
    public static String getText(InteractionUse use) {
        StringBuilder text = new StringBuilder();
        Property recipient = use.getReturnValueRecipient();
        if (recipient != null && recipient.getName() != null) {
            // A recipient without a name is left out entirely, with no " = ".
            text.append(recipient.getName()).append(" = ");
        }
        Interaction interaction = use.getRefersTo();
        // A referred interaction's name is used even when null; the use's own name is the fallback
        // only when nothing is referred to.
        String name = interaction != null ? interaction.getName() : use.getName();
        text.append(name == null ? "" : name);
        List<String> arguments = new ArrayList<String>();
        for (ValueSpecification argument : use.getArguments()) {
            arguments.add(valueText(argument));
        }
        // Recipient r, interaction calc, arguments 1 and 2 and return value 3 give "r = calc(1, 2)
        // : 3".
        if (!arguments.isEmpty()) {
            text.append('(').append(String.join(", ", arguments)).append(')');
        }
        if (use.getReturnValue() != null) {
            text.append(" : ").append(valueText(use.getReturnValue()));
        }
        return text.toString();
    }

    private static String valueText(ValueSpecification value) {
        String text = value.stringValue();
        // A value without a string form shows as empty but keeps its slot, e.g. "calc(, 2)".
        return text == null ? "" : text;
    }
}
