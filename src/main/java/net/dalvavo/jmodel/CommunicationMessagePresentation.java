package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Message;

/**
 * A message on a communication diagram: an arrow beside a link.
 */
public class CommunicationMessagePresentation extends PathPresentation {
    /**
     * The message shown, or null.
     */
    public Message getMessage() {
        return getModelElement() instanceof Message ? (Message) getModelElement() : null;
    }
}
