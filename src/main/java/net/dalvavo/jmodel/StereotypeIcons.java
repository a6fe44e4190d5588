package net.dalvavo.jmodel;

import app.diagram.view.IconHandle;

import javax.swing.ImageIcon;

import org.eclipse.uml2.uml.Image;
import org.eclipse.uml2.uml.Stereotype;

/**
 * The icons of stereotypes.
 */
public final class StereotypeIcons {

    private StereotypeIcons() {
    }

    /**
     * The first icon of the stereotype that has a location, loaded from it; null when there is
     * none.
     */
    public static IconHandle getIcon(Stereotype stereotype) {
        if (stereotype != null) {
            for (Image image : stereotype.getIcons()) {
                // Images with a null or empty location are skipped. Only the location is checked
                // before the first remaining one is loaded.
                if (image.getLocation() != null && !image.getLocation().isEmpty()) {
                    return new IconHandle(new ImageIcon(image.getLocation()));
                }
            }
        }
        return null;
    }
}
