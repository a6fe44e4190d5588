package common;

import java.awt.Component;

/**
 * Something shown through a Swing component.
 */
public interface ComponentHost {

    /**
     * The Swing component that shows this host in a window.
     */
    Component getComponent();
}
