package net.dalvavo.jmodel;

import java.util.List;

/**
 * Depths of presentations.
 */
public final class DepthUtil {

    private DepthUtil() {
    }

    /**
     * The smallest depth among the presentations; Integer.MAX_VALUE for none.
     */
    public static int getMinDepth(List<? extends Presentation> presentations) {
        // An empty list gives MAX_VALUE, which callers must read as no depth.
        int min = Integer.MAX_VALUE;
        for (Presentation presentation : presentations) {
            min = Math.min(min, presentation.getDepth());
        }
        return min;
    }
}
