package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;

/**
 * Helpers for lifelines.
 */
public class LifelineUtil {

    /**
     * The messages of the lifeline's interaction that are received on the lifeline, in their
     * order.
     */
    public static List<Message> getMessages(Lifeline lifeline) {
        // The list is always new and never null, so callers may change it without touching the
        // interaction.
        List<Message> messages = new ArrayList<Message>();
        Interaction interaction = lifeline.getInteraction();
        if (interaction == null) {
            // A lifeline outside any interaction has no messages.
            return messages;
        }
        for (Message message : interaction.getMessages()) {
            // Messages are compared by identity. A gate end, a null receive event or an end
            // covering no lifeline gives null, which never matches.
            if (MessageEndUtil.getLifeline(message.getReceiveEvent()) == lifeline) {
                messages.add(message);
            }
        }
        return messages;
    }
}
