package net.dalvavo.model.extension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.jmodel.Presentation;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;

/**
 * Reads the extensions that the program keeps on UML2 model elements as EMF annotations, such as
 * hyperlinks.
 */
public class ExtensionUtil {

    /**
     * The source of the annotation that holds an element's hyperlinks: each detail's key is the
     * link target (a URL, a file or a model element's id), its value the link's comment.
     */
    public static final String HYPERLINK_SOURCE = "hyperlink";

    /**
     * The hyperlink targets of a model element, or of a presentation's model element; none for
     * null or for an object that cannot hold annotations. The list is raw: the views hold it under
     * element types of their own and only ask whether it is empty.
     */
    @SuppressWarnings("rawtypes")
    public static List getHyperlinks(EObject object) {
        // A presentation answers with its model element's links; one with no model element fails
        // the next check and gets an empty list.
        if (object instanceof Presentation) {
            return getHyperlinks(((Presentation) object).getModelElement());
        }
        if (!(object instanceof EModelElement)) {
            return Collections.emptyList();
        }
        EAnnotation annotation = ((EModelElement) object).getEAnnotation(HYPERLINK_SOURCE);
        if (annotation == null) {
            return Collections.emptyList();
        }
        // This is a new list of the detail keys, so a caller can change it without touching the
        // annotation.
        return new ArrayList<String>(annotation.getDetails().keySet());
    }
}
