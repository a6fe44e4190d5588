package app.diagram.view;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import net.dalvavo.golf.control.CommandAction;

/**
 * A tool button shown beside a node: its icon, sized as the icon is, and the command that it runs
 * when pressed.
 */
public class ActivityNodeBadge extends ChildFigure {

    private final IconHandle iconHandle;
    private final String command;
    private final int actionMode;

    public ActivityNodeBadge(IconHandle iconHandle, String command, int actionMode) {
        this.iconHandle = iconHandle;
        this.command = command;
        this.actionMode = actionMode;
        setBounds(0, 0, iconHandle.getIcon().getIconWidth(), iconHandle.getIcon().getIconHeight());
    }

    public IconHandle getIconHandle() {
        return iconHandle;
    }

    public String getCommand() {
        return command;
    }

    public int getActionMode() {
        return actionMode;
    }

    /**
     * Runs the button's command, as a click on it does.
     */
    public void press() {
        new CommandAction(command).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        g.drawImage(iconHandle.getIcon().getImage(), (int) bounds.x, (int) bounds.y, null);
    }
}
