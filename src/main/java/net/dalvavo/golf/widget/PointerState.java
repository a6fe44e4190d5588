package net.dalvavo.golf.widget;

import net.dalvavo.golf.geom2D.Point2;

/**
 * Where the pointer is, in world coordinates.
 */
@SuppressWarnings("serial")
public class PointerState extends Point2 {
}
