package app.diagram.view;

import java.awt.Graphics2D;

import net.dalvavo.golf.geom2D.Point2;

/**
 * A tool button shown beside a node: its icon, sized as the icon is, and the command that it runs
 * when pressed.
 */
public class ActivityNodeBadge extends ChildNode {

    private final IconHandle iconHandle;
    private final String command;
    private int actionMode;
    private int anchor;
    private int margin;
    private int index;
    private int group;
    private int orientation;
    private int state;
    private boolean autoHide;
    private boolean placed;
    private boolean alwaysVisible;
    private boolean floating;
    private boolean toggle;

    public ActivityNodeBadge(IconHandle iconHandle, String command, int actionMode) {
        this.iconHandle = iconHandle;
        this.command = command;
        this.actionMode = actionMode;
        // The size is read from the icon once, here; the button sits at the origin until a layout
        // places it.
        setBounds(0, 0, iconHandle.getIcon().getIconWidth(), iconHandle.getIcon().getIconHeight());
    }

    public String getCommand() {
        return command;
    }

    /**
     * How the button acts on a press (1: it sets the mode of its command).
     */
    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * The side of the node the button is anchored to.
     */
    public void setAnchor(int anchor) {
        // Unlike setAnchor(Point2), this only stores the side and does not move the button.
        this.anchor = anchor;
    }

    /**
     * The space kept between the button and the node.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * The button's place among the buttons of its node.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The group of buttons the button belongs to.
     */
    public void setGroup(int group) {
        this.group = group;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The button's state, such as pressed or released.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Whether the button shows only while the pointer is over its node.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    /**
     * Whether a layout has placed the button beside its node.
     */
    public boolean isPlaced() {
        return placed;
    }

    @Override
    public void setLocation(double x, double y) {
        super.setLocation(x, y);
        // Any move counts as placement, centring by setAnchor(Point2) included; nothing here
        // clears the flag again.
        placed = true;
    }

    /**
     * Whether the button shows even while its node is not selected.
     */
    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

    /**
     * Whether the button floats over the diagram, unscaled by the zoom.
     */
    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    /**
     * Whether a press toggles the button on and off.
     */
    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        // Drawn unscaled at the top-left corner of the bounds, so the icon fills them exactly.
        g.drawImage(iconHandle.getIcon().getImage(), (int) bounds.x, (int) bounds.y, null);
    }

    /**
     * Centres the button on a point, such as a point of a route.
     */
    public void setAnchor(Point2 point) {
        // Half the size off each axis: a 16 by 12 icon centred on (100, 50) goes to (92, 44).
        setLocation(point.x - bounds.width / 2, point.y - bounds.height / 2);
    }
}
