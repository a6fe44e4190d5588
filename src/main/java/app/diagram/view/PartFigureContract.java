package app.diagram.view;

import net.dalvavo.golf.geom2D.Area;

/**
 * A figure that can be highlighted and reports its bounds.
 */
public interface PartFigureContract {

    Area getBounds();
    
    /**
     * isHighlighted reads back this state.
     */
    void setHighlighted(boolean highlighted);
    
    boolean isHighlighted();
}
