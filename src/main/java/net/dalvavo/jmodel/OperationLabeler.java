package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;

/**
 * Writes an operation the way a class box lists it: "+ name(a : A, b : B) : Result".
 */
public class OperationLabeler {

    /**
     * The operation's line in the box.
     */
    public String format(ClassifierPresentation presentation, Operation operation) {
        return AttributeLabeler.visibilityMark(operation.getVisibility()) + getEditText(operation);
    }

    /**
     * The text edited in place: the signature without the visibility.
     */
    public String getEditText(Operation operation) {
        List<String> parameters = new ArrayList<String>();
        for (Parameter parameter : operation.getOwnedParameters()) {
            // The return parameter is left out of the list; the result type is read from the
            // operation instead.
            if (parameter.getDirection() == ParameterDirectionKind.RETURN_LITERAL) {
                continue;
            }
            String name = parameter.getName() == null ? "" : parameter.getName();
            // An untyped parameter, or one whose type has no name, is written by its name alone.
            parameters.add(parameter.getType() == null || parameter.getType().getName() == null ? name
                    : name + " : " + parameter.getType().getName());
        }
        // For example, move with x : int, an untyped y and result Point reads "move(x : int, y) :
        // Point".
        String text = (operation.getName() == null ? "" : operation.getName()) + "(" + String.join(", ", parameters)
                + ")";
        if (operation.getType() != null && operation.getType().getName() != null) {
            text += " : " + operation.getType().getName();
        }
        return text;
    }

    /**
     * Static operations are underlined.
     */
    public boolean isUnderlined(Operation operation) {
        return operation.isStatic();
    }
}
