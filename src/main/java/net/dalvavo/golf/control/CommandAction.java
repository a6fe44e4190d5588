package net.dalvavo.golf.control;

import app.diagram.view.AppContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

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
        } else {
            logger.warn("no handler for the command {}", name);
        }
    }
}
