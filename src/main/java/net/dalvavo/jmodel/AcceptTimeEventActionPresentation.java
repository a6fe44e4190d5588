package net.dalvavo.jmodel;

/**
 * An accept time event action drawn as an hourglass.
 */
public class AcceptTimeEventActionPresentation extends ActionPresentation {
}
