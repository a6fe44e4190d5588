package app.diagram.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.dalvavo.golf.geom2D.Area;

/**
 * Paints a figure the way the diagram view does, on a white image, for the view tests to read
 * back.
 */
final class Painting {

    private final BufferedImage image;

    /**
     * An image already painted, on white, for the tests to read back.
     */
    Painting(BufferedImage image) {
        this.image = image;
    }

    /**
     * The figure painted with its children on a white image of the given size, world coordinates
     * as pixels.
     */
    static Painting of(ChildFigure figure, int width, int height) {
        // TYPE_INT_RGB carries no alpha, so pixels compare directly with the white background.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        figure.paint(new CanvasContext(g, new Area(0, 0, width, height)), null, new DrawOptions());
        g.dispose();
        return new Painting(image);
    }

    Color at(int x, int y) {
        return new Color(image.getRGB(x, y));
    }

    /**
     * True when something was drawn on the pixel.
     */
    boolean inked(int x, int y) {
        // Any pixel that is not pure white counts, including the grey of anti-aliased edges.
        return image.getRGB(x, y) != Color.WHITE.getRGB();
    }

    /**
     * How many pixels of the region were drawn on.
     */
    int inkIn(int x, int y, int width, int height) {
        // The region must lie inside the image, because BufferedImage.getRGB throws outside it.
        int count = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if (inked(i, j)) {
                    count++;
                }
            }
        }
        return count;
    }
}
