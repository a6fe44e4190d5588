package net.dalvavo.jomt.jutil;

import java.util.Collection;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LifelinePresentation;

/**
 * Geometry of the elements of a diagram.
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /**
     * The smallest rectangle that holds the bounds and every element's bounds. Null bounds hold
     * nothing, so with no elements either the result is an empty rectangle at the origin.
     */
    public static Area computeBounds(Area bounds, Collection<? extends DiagramElement> elements) {
        // The bounds passed in are copied, so adding the elements never changes them.
        Area result = bounds == null ? null : new Area(bounds.x, bounds.y, bounds.width, bounds.height);
        for (DiagramElement element : elements) {
            Area area = boundsOf(element);
            if (area == null) {
                // An element without bounds is left out; it is not counted as a rectangle at the
                // origin.
                continue;
            }
            if (result == null) {
                result = new Area(area.x, area.y, area.width, area.height);
            } else {
                result.add(area);
            }
        }
        return result == null ? new Area() : result;
    }

    /**
     * The rectangle that the element covers on the diagram, with a lifeline's line below its
     * head and a relation's shown labels (those placed) beside its line; null for none.
     */
    public static Area boundsOf(DiagramElement element) {
        Area area = element.getBounds();
        if (area != null && element instanceof LifelinePresentation) {
            // The bounds reach only the head, so the line's length is added below it.
            area.height += ((LifelinePresentation) element).getLifelineLength();
        }
        if (area != null && element instanceof BinaryRelationPresentation) {
            for (LabelPresentation label : ((BinaryRelationPresentation) element).getLineLabels()) {
                // A label not yet placed has empty bounds and is left out, like a hidden one.
                if (label != null && label.isVisible() && !label.getBounds().isEmpty()) {
                    area.add(label.getBounds());
                }
            }
        }
        return area;
    }
}
