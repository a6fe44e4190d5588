package app.diagram.view;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.dalvavo.golf.widget.Extent;
import net.dalvavo.jmodel.LabelPresentation;

import org.eclipse.uml2.uml.Image;

/**
 * Finds the picture that an image source names: a file path, a URL or a class path resource, or
 * the location or content of a UML image. Each source is read once.
 */
public class ImageResolver {

    /**
     * Shared by all instances and keyed by source string or base-64 content. Failed reads are
     * stored as null so they are not retried; entries are never removed.
     */
    private static final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();

    private final BufferedImage image;

    private ImageResolver(BufferedImage image) {
        this.image = image;
    }

    /**
     * The picture of the image source; none when source is null or cannot be read.
     */
    public static ImageResolver resolve(String source) {
        return new ImageResolver(read(source));
    }

    /**
     * The picture of a presentation's image source.
     */
    public static ImageResolver resolve(LabelPresentation presentation) {
        return resolve(presentation.getImageSource());
    }

    /**
     * The picture at a UML image's location, else the picture serialized, in base 64, as its
     * content.
     */
    public static ImageResolver resolve(Image umlImage) {
        if (umlImage == null) {
            return new ImageResolver(null);
        }
        // A location wins over content even when the location cannot be read.
        if (umlImage.getLocation() != null) {
            return resolve(umlImage.getLocation());
        }
        String content = umlImage.getContent();
        if (content == null) {
            return new ImageResolver(null);
        }
        // Decoding runs while the lock is held, so other lookups wait for it.
        synchronized (images) {
            if (!images.containsKey(content)) {
                BufferedImage decoded = null;
                try {
                    // The MIME decoder skips line separators and other characters outside the
                    // base-64 alphabet; bad padding throws IllegalArgumentException. ImageIO.read
                    // gives null for bytes in no known format.
                    decoded = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(content)));
                } catch (IllegalArgumentException | IOException e) {
                    decoded = null;
                }
                images.put(content, decoded);
            }
            return new ImageResolver(images.get(content));
        }
    }

    /**
     * The picture as the figures hold it; null when the source did not resolve.
     */
    public IconHandle getIcon() {
        // A new handle and ImageIcon on each call, over the BufferedImage shared through the
        // cache.
        return image == null ? null : new IconHandle(new ImageIcon(image));
    }

    /**
     * The size of the picture in pixels; null when the source did not resolve.
     */
    public Extent getImageSize() {
        return image == null ? null : new Extent(image.getWidth(), image.getHeight());
    }

    private static BufferedImage read(String source) {
        // Null and empty sources are neither cached nor read.
        if (source == null || source.isEmpty()) {
            return null;
        }
        synchronized (images) {
            if (!images.containsKey(source)) {
                images.put(source, load(source));
            }
            return images.get(source);
        }
    }

    private static BufferedImage load(String source) {
        try {
            File file = new File(source);
            // An existing file path wins over a class path resource of that name, which wins over
            // a URL.
            if (file.isFile()) {
                return ImageIO.read(file);
            }
            URL url = ImageResolver.class.getClassLoader().getResource(source);
            if (url == null) {
                // Tried only when no resource matched; a name that is neither file, resource nor
                // URL throws MalformedURLException and yields null.
                url = new URL(source);
            }
            return ImageIO.read(url);
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
