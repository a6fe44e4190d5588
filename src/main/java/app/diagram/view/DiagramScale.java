package app.diagram.view;

/**
 * The stacking of a diagram's figures.
 */
public class DiagramScale {

    /**
     * The depth that relation lines are stacked around: lines shown above it, hidden ones below.
     */
    public static final int BASE_DEPTH = 0;

    /**
     * Returns the constant, so reading the field and calling this give the same 0.
     */
    public static int getBaseDepth() {
        return BASE_DEPTH;
    }
}
