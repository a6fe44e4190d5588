package app.diagram.view;

import common.StringBundle;

/**
 * The provider of the icons named in a message bundle, as the views of a diagram hold it; see
 * {@link net.dalvavo.jomt.jview.IconProvider}.
 */
public class IconProvider extends net.dalvavo.jomt.jview.IconProvider {

    public IconProvider(StringBundle bundle) {
        super(bundle);
    }
}
