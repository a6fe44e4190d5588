package net.dalvavo.jmodel;

/**
 * An activity node: an action, an object node or a control node.
 */
public class ActivityNodePresentation extends LabelPresentation {
}
