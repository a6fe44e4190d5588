package app.diagram.view;

import java.util.Arrays;
import java.util.List;

import net.dalvavo.jomt.PrimitiveTemplates;

/**
 * The type names that need no model element: UML's primitive types, or a language's primitive
 * types.
 */
public class BuiltinTypes {

    /**
     * Shared by every caller of getTypes.
     */
    private static final String[] UML_TYPES = {"Boolean", "Integer", "Real", "String", "UnlimitedNatural"};

    /**
     * The type names of the language (a primitive_template key such as "java"), or UML's
     * primitive types when the language is null.
     */
    public static List<String> getTypes(String language) {
        // Null means UML, not "no types".
        if (language == null) {
            // A fixed-size list backed by the shared array, so callers must treat it as read-only.
            return Arrays.asList(UML_TYPES);
        }
        // The key is built by prefix: "java" looks up "primitive_template.java".
        return Arrays.asList(PrimitiveTemplates.getInstance().getItems("primitive_template." + language));
    }
}
