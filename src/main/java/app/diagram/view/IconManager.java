package app.diagram.view;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons by name, loaded once from /icons/NAME.png; a missing one is a blank placeholder of
 * the usual 16 x 16 size.
 */
public class IconManager {

    public static final IconManager INSTANCE = new IconManager();

    private static final int SIZE = 16;
    private final Map<String, Icon> icons = new HashMap<String, Icon>();

    public synchronized Icon getIcon(String name) {
        Icon icon = icons.get(name);
        if (icon == null) {
            URL url = IconManager.class.getResource("/icons/" + name + ".png");
            if (url != null) {
                icon = new ImageIcon(url, name);
            } else {
                icon = new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB), name);
            }
            icons.put(name, icon);
        }
        return icon;
    }
}
