package app.diagram.view;

import org.eclipse.uml2.uml.Element;

/**
 * Names the icon of a UML element.
 */
public class ElementIcons {

    /**
     * The icon name of the element's metaclass for the style, e.g. "list/Operation".
     */
    public static String getIconName(Element element, IconStyle style) {
        // The enum constant's name is lowercased for the folder, so LIST gives "list/Operation".
        return style.name().toLowerCase() + "/" + element.eClass().getName();
    }
}
