package net.dalvavo.golf.control;

import app.diagram.view.AppContext;
import app.diagram.view.ProjectAccessor;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

import net.dalvavo.emf.common.ecore.EcoreIdUtil;
import net.dalvavo.jomt.jview.ProjectView;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.NamedElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the program's handler for a command written "Name%args".
 */
@SuppressWarnings("serial")
public class CommandAction extends AbstractAction {

    private static final Logger logger = LoggerFactory.getLogger(CommandAction.class);
    private final String name;
    private final String args;

    public CommandAction(String command) {
        int separator = command.indexOf('%');
        this.name = separator < 0 ? command : command.substring(0, separator);
        this.args = separator < 0 ? "" : command.substring(separator + 1);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("SetMode".equals(name)) {
            AppContext.instance.setMode(args);
        } else if ("ModifyMessageWithContentAssist".equals(name)) {
            modifyMessage();
        } else {
            logger.warn("no handler for the command {}", name);
        }
    }

    /**
     * Arguments "messageId,elementId,name": the message of the current project takes the element
     * (an operation or a signal) as its signature, and the name; an element that is another
     * message lends its own signature.
     */
    private void modifyMessage() {
        String[] parts = args.split(",", 3);
        ProjectView project = ProjectAccessor.INSTANCE.getProject();
        if (parts.length < 3 || project == null || project.getModel() == null) {
            logger.warn("cannot run ModifyMessageWithContentAssist%{}", args);
            return;
        }
        EObject message = find(project, parts[0]);
        EObject signature = find(project, parts[1]);
        if (!(message instanceof Message)) {
            logger.warn("no message with the id {}", parts[0]);
            return;
        }
        if (signature instanceof Message) {
            ((Message) message).setSignature(((Message) signature).getSignature());
        } else if (signature instanceof NamedElement) {
            ((Message) message).setSignature((NamedElement) signature);
        }
        ((Message) message).setName(parts[2]);
    }

    private static EObject find(ProjectView project, String id) {
        for (Iterator<EObject> it = project.getModel().eAllContents(); it.hasNext();) {
            EObject object = it.next();
            if (id.equals(EcoreIdUtil.getID(object))) {
                return object;
            }
        }
        return null;
    }
}
