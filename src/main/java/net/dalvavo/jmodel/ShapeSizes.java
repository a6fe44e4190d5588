package net.dalvavo.jmodel;

/**
 * Sizes of the parts of node shapes.
 */
public final class ShapeSizes {

    private ShapeSizes() {
    }

    /**
     * The height of the presentation's name, as its getNameHeight.
     */
    public static double getNameHeight(LabelPresentation presentation) {
        return presentation.getNameHeight();
    }
}
