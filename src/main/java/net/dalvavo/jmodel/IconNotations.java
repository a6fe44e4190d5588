package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Interface;

/**
 * Which classifiers can be drawn as an icon.
 */
public final class IconNotations {

    private IconNotations() {
    }

    /**
     * An actor (stick figure) or an interface (ball): the symbols that the views build.
     */
    public static boolean hasIcon(Classifier classifier) {
        // Every other classifier, and null, gives false, so only these two kinds take the icon
        // notation.
        return classifier instanceof Actor || classifier instanceof Interface;
    }
}
