package net.dalvavo.jmodel;

/**
 * Sizes of the parts of node shapes.
 */
public final class ShapeSizes {

    private ShapeSizes() {
    }

    /**
     * The y of the bottom of the name compartment, where the rows under the name start (a
     * classifier's literals): see ClassifierPresentationUtil.getNameCompartmentBottom; for another
     * presentation, 4 under its name.
     */
    public static double getNameHeight(LabelPresentation presentation) {
        if (presentation instanceof ClassifierPresentation) {
            return ClassifierPresentationUtil.getNameCompartmentBottom((ClassifierPresentation) presentation);
        }
        // The 4 leaves a gap between the name and the first row. For example, a name bottom of 30
        // gives 34.
        return presentation.getNameBottom() + 4;
    }
}
