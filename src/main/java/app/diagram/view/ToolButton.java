package app.diagram.view;

/**
 * A tool button that also opens a drop-down menu of more commands, named by its message key.
 */
public class ToolButton extends ActivityNodeBadge {

    private final String dropDownMenuKey;

    public ToolButton(IconHandle iconHandle, String command, int actionMode, String dropDownMenuKey) {
        super(iconHandle, command, actionMode);
        this.dropDownMenuKey = dropDownMenuKey;
    }

    public String getDropDownMenuKey() {
        return dropDownMenuKey;
    }
}
