package net.dalvavo.jmodel;

/**
 * A call behavior action: an action with the rake of the called behavior.
 */
public class CallBehaviorActionPresentation extends ActionPresentation {
}
