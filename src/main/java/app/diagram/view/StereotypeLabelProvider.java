package app.diagram.view;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.util.UMLUtil;

/**
 * The labels that stereotype applications are shown with.
 */
public class StereotypeLabelProvider {

    /**
     * The localized label of the stereotype that the application applies (its name when it has no
     * label); fallback when the object applies no stereotype.
     */
    public static String getLabel(EObject stereotypeApplication, String fallback) {
        // A null application gives the fallback instead of throwing.
        Stereotype stereotype = stereotypeApplication == null ? null : UMLUtil.getStereotype(stereotypeApplication);
        // getLabel(true) asks for the localized label.
        return stereotype == null ? fallback : stereotype.getLabel(true);
    }
}
