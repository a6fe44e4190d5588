package net.dalvavo.jmodel;

import app.diagram.view.AppContext;

/**
 * The edit modes that choose what content assist offers; the current one is the editor's
 * current mode, set by the command "SetMode%NAME".
 */
public class EditMode {

    /**
     * Each value is compared with the editor's mode name, so at most one of the checks below is
     * true at a time.
     */
    public static final String NAME_MODE = "EditNameMode";
    public static final String TYPE_MODE = "EditTypeMode";
    public static final String ELEMENT_MODE = "EditElementMode";
    public static final String STEREOTYPE_MODE = "EditStereotypeMode";

    public static boolean isNameMode() {
        // With the constant first, a null current mode gives false instead of an exception.
        return NAME_MODE.equals(AppContext.instance.getMode());
    }

    public static boolean isTypeMode() {
        return TYPE_MODE.equals(AppContext.instance.getMode());
    }

    public static boolean isElementMode() {
        return ELEMENT_MODE.equals(AppContext.instance.getMode());
    }

    public static boolean isStereotypeMode() {
        return STEREOTYPE_MODE.equals(AppContext.instance.getMode());
    }
}
