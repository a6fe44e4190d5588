package net.dalvavo.jomt.jutil;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event thread.
 */
public class SwingTasks {

    /**
     * Runs the task on the event thread after the events pending there.
     */
    public static void runLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }
}
