package app.diagram.view;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * A free line drawn with a pen: opaque, or translucent as a highlighter marks.
 */
public class PenLineFigure extends LineFigure {

    /**
     * The opacity of a line that is not opaque.
     */
    private static final float HIGHLIGHTER_ALPHA = 0.4f;

    public PenLineFigure() {
        // New pen lines start opaque. Only setOpaque(false) gives the translucent highlighter
        // stroke.
        setOpaque(true);
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        // Opaque lines paint directly and leave the composite alone.
        if (isOpaque()) {
            super.paintFigure(g);
            return;
        }
        // The old composite is restored after painting, so figures painted later on the same
        // Graphics2D are not made translucent.
        Composite composite = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, HIGHLIGHTER_ALPHA));
        super.paintFigure(g);
        g.setComposite(composite);
    }
}
