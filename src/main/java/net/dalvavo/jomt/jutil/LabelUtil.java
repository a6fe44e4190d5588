package net.dalvavo.jomt.jutil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.Type;

/**
 * The text that content assist shows for a candidate.
 */
public class LabelUtil {

    /**
     * A text stays as it is; an operation gives its signature, "name(p : T, q : U) : R"; a
     * classifier gives its name, followed by " - " and its namespace's qualified name when that
     * namespace is not the model itself, e.g. "Item - Shop::catalog"; another named element gives
     * its name. Anything else, or an element without a name, gives null.
     */
    public static String toLabel(Object entry) {
        if (entry instanceof String) {
            return (String) entry;
        }
        // An unnamed element gives null, even if it is an operation.
        if (!(entry instanceof NamedElement) || ((NamedElement) entry).getName() == null) {
            return null;
        }
        if (entry instanceof Operation) {
            return signature((Operation) entry);
        }
        NamedElement element = (NamedElement) entry;
        Namespace namespace = element.getNamespace();
        // A namespace with no namespace of its own is taken as the model, so a classifier directly
        // in it shows only its name.
        if (!(element instanceof Classifier) || namespace == null || namespace.getNamespace() == null) {
            return element.getName();
        }
        return element.getName() + " - " + namespace.getQualifiedName();
    }

    private static String signature(Operation operation) {
        List<String> parameters = new ArrayList<String>();
        for (Parameter parameter : operation.getOwnedParameters()) {
            // Return parameters are left out of the list; the result type comes from getType
            // instead.
            if (parameter.getDirection() != ParameterDirectionKind.RETURN_LITERAL) {
                parameters.add(parameter.getName() + typeSuffix(parameter.getType()));
            }
        }
        return operation.getName() + "(" + String.join(", ", parameters) + ")" + typeSuffix(operation.getType());
    }

    private static String typeSuffix(Type type) {
        // No type gives no suffix, e.g. "run()" for an operation with no parameters and no return
        // type.
        return type == null ? "" : " : " + type.getName();
    }
}
