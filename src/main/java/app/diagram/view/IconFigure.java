package app.diagram.view;

import java.awt.Graphics2D;
import java.awt.Image;

/**
 * An icon drawn into its bounds: a hyperlink icon, a mini icon, a stereotype icon or an image that
 * stands for the element.
 */
public class IconFigure extends ChildNode {

    private IconHandle image;
    private boolean scalable = true;

    public IconFigure(IconHandle image) {
        setImage(image);
    }

    public IconHandle getImage() {
        return image;
    }

    /**
     * Sets the icon; the figure takes the icon's size.
     */
    public void setImage(IconHandle image) {
        this.image = image;
        // A null handle, or one without an icon, keeps the current bounds.
        if (image != null && image.getIcon() != null) {
            // The position stays; only the size is taken from the icon's pixels.
            setBounds(bounds.x, bounds.y, image.getIcon().getIconWidth(), image.getIcon().getIconHeight());
        }
    }

    /**
     * Whether the icon is stretched to the bounds; otherwise it is drawn at its own size.
     */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    @Override
    protected void paintFigure(Graphics2D g) {
        // Without an icon nothing is drawn, not even the highlight outline.
        if (image == null || image.getIcon() == null) {
            return;
        }
        Image img = image.getIcon().getImage();
        if (scalable) {
            // drawImage takes ints, so coordinates are rounded to whole pixels; an x of 2.5 draws
            // at 3.
            g.drawImage(img, (int) Math.round(bounds.x), (int) Math.round(bounds.y),
                    (int) Math.round(bounds.width), (int) Math.round(bounds.height), null);
        } else {
            // At its own size the image may overflow or not fill bounds that differ from it.
            g.drawImage(img, (int) Math.round(bounds.x), (int) Math.round(bounds.y), null);
        }
        if (isHighlighted()) {
            g.setColor(BadgeFigure.HIGHLIGHT_COLOR);
            g.draw(bounds);
        }
    }
}
