package net.dalvavo.jmodel;

import org.eclipse.uml2.uml.Message;

/**
 * A message on a communication diagram: an arrow beside a link.
 */
public class CommunicationMessagePresentation extends PathPresentation {
    /**
     * The message's name numbered by its place among the messages of its interaction, for example
     * "2: open"; the plain name outside an interaction, null when the message has no name.
     */
    @Override
    public String getName() {
        Message message = getMessage();
        if (message == null || message.getName() == null || message.getInteraction() == null) {
            return super.getName();
        }
        // indexOf counts from 0, so the interaction's first message shows as "1: name"; a message
        // missing from the list would show as "0: name".
        return (message.getInteraction().getMessages().indexOf(message) + 1) + ": " + message.getName();
    }

    /**
     * The message shown, or null.
     */
    public Message getMessage() {
        // Any other element, or none, gives null, so getName falls back to the plain name.
        return getModelElement() instanceof Message ? (Message) getModelElement() : null;
    }
}
