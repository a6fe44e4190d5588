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

    public double toWorldCoordX(int deviceX) {
        return deviceX / zoom;
    }

    public double toWorldCoordY(int deviceY) {
        return deviceY / zoom;
    }
}
