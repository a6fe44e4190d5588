package net.dalvavo.jmodel;

/**
 * A send signal action drawn as a pentagon pointing out.
 */
public class SendSignalActionPresentation extends ActionPresentation {
}
