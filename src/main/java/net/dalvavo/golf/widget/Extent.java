package net.dalvavo.golf.widget;

/**
 * A width and a height in world units. Immutable.
 */
public final class Extent {

    private final double width;
    private final double height;

    /**
     * Kept as given; a negative size is not rejected.
     */
    public Extent(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
