package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Lifeline;

/**
 * Which lifelines can be drawn as an icon.
 */
public final class LifelineNotation {

    private LifelineNotation() {
    }

    /**
     * A lifeline has an icon notation when the type of what it represents has one.
     */
    public static boolean isIconNotation(Lifeline lifeline) {
        // A null lifeline, a null represents or a type that is no classifier gives false before
        // IconNotations is asked.
        return lifeline != null && lifeline.getRepresents() != null
                && lifeline.getRepresents().getType() instanceof org.eclipse.uml2.uml.Classifier
                && IconNotations.hasIcon((org.eclipse.uml2.uml.Classifier) lifeline.getRepresents().getType());
    }
}
