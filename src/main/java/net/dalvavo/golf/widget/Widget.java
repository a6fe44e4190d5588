package net.dalvavo.golf.widget;

import common.ComponentHost;

/**
 * A window element of the toolkit.
 */
public interface Widget extends ComponentHost {
}
