package app.diagram.view;

/**
 * The scale of the diagram being painted: the diagram component sets it before it paints its
 * figures, so that a figure can place itself in screen coordinates.
 */
public final class ZoomState {

    /**
     * The scale, 1 for 100 %; 0 while no diagram has been painted.
     */
    public static double scale;

    /**
     * Not instantiable; only the static scale is ever used.
     */
    private ZoomState() {
    }
}
