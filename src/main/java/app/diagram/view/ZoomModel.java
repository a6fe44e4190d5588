package app.diagram.view;

/**
 * The zoom of a diagram view: device pixels per world unit.
 */
public class ZoomModel {

    private double zoom = 1.0;

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    /**
     * Not rounded: at zoom 2, device pixel 101 is world 50.5.
     */
    public double toWorldCoordX(int deviceX) {
        return deviceX / zoom;
    }

    public double toWorldCoordY(int deviceY) {
        return deviceY / zoom;
    }

    /**
     * The device pixel of a world x, rounded to the nearest.
     */
    public int toDeviceCoordX(double worldX) {
        // At zoom 1.5, world 3 is 4.5, which rounds up to device pixel 5.
        return (int) Math.round(worldX * zoom);
    }

    /**
     * The device pixel of a world y, rounded to the nearest.
     */
    public int toDeviceCoordY(double worldY) {
        return (int) Math.round(worldY * zoom);
    }
}
