package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Which classifiers can be drawn as an icon.
 */
public final class IconNotations {

    private IconNotations() {
    }

    /**
     * An actor (stick figure), an interface (ball) or a classifier with a stereotype that has an
     * icon.
     */
    public static boolean hasIcon(Classifier classifier) {
        if (classifier == null) {
            return false;
        }
        if (classifier instanceof Actor || classifier instanceof Interface) {
            return true;
        }
        for (Stereotype stereotype : classifier.getAppliedStereotypes()) {
            if (!stereotype.getIcons().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
