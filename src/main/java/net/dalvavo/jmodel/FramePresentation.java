package net.dalvavo.jmodel;

/**
 * The frame around a diagram, with its name tab.
 */
public class FramePresentation extends RectPresentation {
}
