package net.dalvavo.jmodel;

/**
 * An accept event action drawn as a box with a notch.
 */
public class AcceptEventActionPresentation extends ActionPresentation {
    /** The margin between the label and the sides, which leaves room for the notch. */
    public static final double ACCEPT_EVENT_LABEL_MARGIN = 16;
}
