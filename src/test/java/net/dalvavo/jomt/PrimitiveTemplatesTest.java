/*
 * Checks the type-name lists PrimitiveTemplates gives for each language, and the string arrays it
 * looks up by key, including empty results for unknown keys.
 */
package net.dalvavo.jomt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PrimitiveTemplatesTest {

    private final PrimitiveTemplates templates = PrimitiveTemplates.getInstance();

    @Test
    void givesTheTypeNamesOfEachLanguageWithVoidInEachVoidList() {
        // The Java names come back exactly, in this order and without void; void appears only in
        // the void lists.
        assertArrayEquals(new String[] {"boolean", "byte", "char", "short", "int", "long", "float", "double"},
                templates.getJavaTemplates());
        assertEquals(0, templates.getEmptyTemplates().length);
        assertArrayEquals(new String[] {"void"}, templates.getEmptyVoidTemplates());
        for (String[] voidList : new String[][] {templates.getJavaVoidTemplates(), templates.getCSharpVoidTemplates(),
                templates.getCPlusVoidTemplates(), templates.getIdlVoidTemplates()}) {
            // Printing the list makes a failure show which language's list lacks void.
            assertTrue(Arrays.asList(voidList).contains("void"), Arrays.toString(voidList));
        }
        assertTrue(Arrays.asList(templates.getCSharpTemplates()).contains("decimal"));
    }

    @Test
    void cPlusAndIdlNamesComeBackWithSpacesForUnderscoresButWcharT() {
        // Multi-word names such as unsigned long long come back with spaces. The loop below checks
        // that wchar_t is the only C++ name that keeps an underscore.
        assertTrue(Arrays.asList(templates.getCPlusTemplates()).containsAll(
                Arrays.asList("unsigned long long", "long double", "wchar_t", "int")));
        assertTrue(Arrays.asList(templates.getIdlTemplates()).contains("unsigned long long"));
        for (String name : templates.getCPlusTemplates()) {
            assertTrue(name.equals("wchar_t") || !name.contains("_"), name);
        }
    }

    @Test
    void fallsBackToTheSharedBundleAndGivesNothingForAnUnknownKey() {
        assertArrayEquals(new String[] {"diagramview.item.control_flow", "diagramview.item.object_flow"},
                templates.getStringArray("diagramview.menu.activity_flows"));
        // Unknown keys and unknown template languages give empty arrays, not null.
        assertEquals(0, templates.getStringArray("no.such.key").length);
        assertEquals(0, templates.getItems("primitive_template.cobol").length);
    }
}
