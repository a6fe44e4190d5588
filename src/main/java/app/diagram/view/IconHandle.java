package app.diagram.view;

import javax.swing.ImageIcon;

/**
 * An icon as the figures hold it.
 */
public class IconHandle {

    /**
     * May be null; IconFigure then draws nothing and keeps its bounds.
     */
    private final ImageIcon icon;

    public IconHandle(ImageIcon icon) {
        this.icon = icon;
    }

    public ImageIcon getIcon() {
        return icon;
    }
}
