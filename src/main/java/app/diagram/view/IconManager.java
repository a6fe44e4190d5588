package app.diagram.view;

import net.dalvavo.jomt.jview.IconProvider;

/**
 * The icons by name, such as the element icons of the content assist lists: those that the
 * message bundle names, made once by {@link IconProvider}.
 */
public class IconManager extends IconProvider {

    /**
     * The only instance; the private constructor keeps others from being made.
     */
    public static final IconManager INSTANCE = new IconManager();

    private IconManager() {
        super(MessageBundle.getBundle());
    }
}
