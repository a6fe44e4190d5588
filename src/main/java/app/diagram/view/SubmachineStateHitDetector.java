package app.diagram.view;

import java.awt.Rectangle;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.PointerState;

/**
 * Hit detection for a submachine state in a state machine diagram.
 */
public class SubmachineStateHitDetector extends TextFieldElement {

    /**
     * Hit detection.
     *
     * @param mouseGpt The position of the mouse
     * @param clip The clipping bounds
     * @return true, if hit
     */
	public boolean hitTest(PointerState mouseGpt, Rectangle clip) {
		
		PointerHandler firstHandler = null;

		// Outside overlay mode, nothing is tested and the result is always false.
		if (overlayMode) {
			int cnt = pointerHandlers.size();
			if (cnt > 0) {
				// The first handler is begun and every handler is applied. end() is then called on
				// each return path below.
				firstHandler = pointerHandlers.get(0);
				firstHandler.begin(mouseGpt);
				for (int i = 0; i < cnt; i++) {
					pointerHandlers.get(i).apply(mouseGpt);
				}
			}

			// Give zero-sized clip rectangles an extent of at least one pixel.
			if (clip.width == 0) {
				// For example, a 0 x 0 clip becomes 1 x 1, and a 0 x 5 clip becomes 1 x 5, so the
				// intersection test can hit.
				clip = new Rectangle(clip.x, clip.y, 1, (clip.height == 0 ? 1 : clip.height));
			} else if (clip.height == 0) {
				clip = new Rectangle(clip.x, clip.y, clip.width, 1);
			}

			// We only return true if the clip is within our area.
			if (getShapeCount() > 0 && overlapsBounds(clip)) {
				if (firstHandler != null)firstHandler.end(mouseGpt);
				return true;
			}
			
			// Test the badges.
            int cntBadges = childFigures.size();
			for (int i = 0; i < cntBadges; i++) {
				ChildFigure figure = childFigures.get(i);
				if (figure instanceof BadgeFigure) {
					BadgeFigure badge = (BadgeFigure)figure;
					double x = badge.getX();
					double y = badge.getY();
					double w = badge.getWidth();
					double h = badge.getHeight();

                    // Test with width and height swapped, moved up by the width.
                    badge.setBounds(x, y - w, h, w);

                    if (badge.isShowing() && badge.hitTest(mouseGpt, clip)) {
	                    if (firstHandler != null) {
	                        firstHandler.end(mouseGpt);
	                    }
                        // set the rectangle back to the original
                        badge.setBounds(x, y, w, h);
                        return true;
                    }
                    // set the rectangle back to the original
                    badge.setBounds(x, y, w, h);
				}
			}
			if (firstHandler != null) {
				firstHandler.end(mouseGpt);
			}
		}
		return false;
	}

    /**
     * Checks whether the clip rectangle intersects the area of this element.
     *
     * @param r The rectangle to check
     * @return true if the rectangle intersects the area
     */
	private boolean overlapsBounds(Rectangle r) {

		// The clip is converted to an Area, so the test uses the element's shapes rather than its
		// bounding box.
		if (intersects(new Area(r.x, r.y, r.width, r.height))) {
			return true;
		}
		return false;
	}
}
