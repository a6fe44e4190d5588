package app.diagram.view;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A tool button that also opens a drop-down menu of more commands, named by its message key.
 */
public class ToolButton extends ActivityNodeBadge {

    /**
     * The width of the arrow drawn over the right of the icon, where a press opens the drop-down
     * menu.
     */
    public static final int ARROW_WIDTH = 7;

    private final String dropDownMenuKey;
    private int defaultIndex;
    private boolean popupEnabled = true;

    public ToolButton(IconHandle iconHandle, String command, int actionMode, String dropDownMenuKey) {
        super(iconHandle, command, actionMode);
        // A null or missing key gives an empty drop-down list, since getStringArray returns no
        // items.
        this.dropDownMenuKey = dropDownMenuKey;
    }

    /**
     * The items of the drop-down menu, each its caption and its mode: the menu's key lists groups
     * ("-" between them) of items whose keys + ".label" and + ".action" give them.
     */
    public List<String[]> getModes() {
        ResourceBundleAccess bundle = MessageBundle.getBundle();
        List<String[]> modes = new ArrayList<String[]>();
        for (String entry : bundle.getStringArray(dropDownMenuKey)) {
            for (String item : bundle.getStringArray(entry)) {
                // A missing .label or .action key leaves null in that place of the pair.
                modes.add(new String[] {bundle.getString(item + ".label"), bundle.getString(item + ".action")});
            }
        }
        return modes;
    }

    /**
     * Paints the icon and, when the menu opens, the arrow over its right.
     */
    @Override
    protected void paintFigure(Graphics2D g) {
        super.paintFigure(g);
        if (popupEnabled) {
            // With bounds x 0, width 24 and height 24, this gives x = 18 and y = 11. The triangle
            // then spans x 18 to 23 and points down to y 14. The casts truncate fractional bounds.
            int x = (int) (bounds.x + bounds.width - ARROW_WIDTH + 1);
            int y = (int) (bounds.y + bounds.height / 2 - 1);
            // The super call comes first, so the arrow is drawn over the icon in the current
            // colour.
            g.fillPolygon(new int[] {x, x + 5, x + 2}, new int[] {y, y, y + 3}, 3);
        }
    }

    /**
     * The drop-down item a plain press chooses.
     */
    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    /**
     * Whether the drop-down menu opens.
     */
    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }
}
