package app.diagram.view;

/**
 * A tool button that also opens a drop-down menu of more commands, named by its message key.
 */
public class ToolButton extends ActivityNodeBadge {

    private final String dropDownMenuKey;
    private int defaultIndex;
    private boolean popupEnabled = true;

    public ToolButton(IconHandle iconHandle, String command, int actionMode, String dropDownMenuKey) {
        super(iconHandle, command, actionMode);
        this.dropDownMenuKey = dropDownMenuKey;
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
