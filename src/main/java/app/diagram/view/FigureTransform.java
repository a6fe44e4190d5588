package app.diagram.view;

import java.awt.geom.AffineTransform;

/**
 * The transform a figure is drawn through, such as the rotation of a vertical label.
 */
@SuppressWarnings("serial")
public class FigureTransform extends AffineTransform {
}
