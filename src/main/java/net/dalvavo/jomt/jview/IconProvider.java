package net.dalvavo.jomt.jview;

import app.diagram.view.IconHandle;
import app.diagram.view.ImageResolver;

import common.StringBundle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Gives the icons that the views show: the fixed icons of the tool buttons, the icons named by the
 * keys of a message bundle, and the mini icons of stereotypes, named by their locations. No art
 * is shipped: where an image is missing the icon is a blank placeholder of the usual 16 x 16
 * size, a plain framed square, described by its name.
 */
public class IconProvider {

    private static final int SIZE = 16;
    /**
     * Shared by every provider and subclass, filled only under the lock of icon, and never
     * emptied.
     */
    private static final Map<String, Icon> icons = new HashMap<String, Icon>();

    private final StringBundle bundle;

    /**
     * A provider of the icons named in the bundle: key "icon." + name gives the resource path of
     * the image.
     */
    public IconProvider(StringBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The icon of the name: the image under the resource path that the bundle gives for it, else
     * the image at the name itself (a stereotype's icon, named by its location), else a
     * placeholder.
     */
    public Icon getIcon(String name) {
        // With no bundle (as in Icons and ViewIcons) or a null entry, the name itself is used as
        // the path.
        String path = bundle == null ? null : bundle.getString("icon." + name);
        return icon(name, path == null ? name : path);
    }

    public static Icon getHyperlinkIcon() {
        return icon("hyperlink", null);
    }

    public static Icon getTransitionIcon() {
        return icon("transition", null);
    }

    public static Icon getMessageIcon() {
        return icon("message", null);
    }

    public static Icon getCreateLinkIcon() {
        return icon("create_link", null);
    }

    public static Icon getLinkObjectIcon() {
        return icon("link_object", null);
    }

    public static Icon getCreateAttributeIcon() {
        return icon("create_attribute", null);
    }

    public static Icon getCreateMethodIcon() {
        return icon("create_method", null);
    }

    public static Icon getAddLiteralIcon() {
        return icon("add_literal", null);
    }

    public static Icon getDependencyIcon() {
        return icon("dependency", null);
    }

    public static Icon getAssociationIcon() {
        return icon("association", null);
    }

    public static Icon getContainmentIcon() {
        return icon("containment", null);
    }

    public static Icon getConnectorIcon() {
        return icon("connector", null);
    }

    public static Icon getNoteAnchorIcon() {
        return icon("note_anchor", null);
    }

    public static Icon getMultiplicityIcon() {
        return icon("multiplicity", null);
    }

    public static Icon getRoleIcon() {
        return icon("role", null);
    }

    /**
     * The icon of the button that creates a relation (a data flow) from a node.
     */
    public static Icon getRelationIcon() {
        return icon("relation", null);
    }

    /**
     * The icon of the name, made once: the image of the path (a resource, a file or a URL) when
     * there is one, else a blank placeholder.
     */
    protected static synchronized Icon icon(String name, String path) {
        // One name under different paths is kept apart: getIcon("x") without an entry caches under
        // "x=x", the tool getters under the bare name.
        String key = path == null ? name : name + "=" + path;
        Icon icon = icons.get(key);
        if (icon == null) {
            IconHandle found = ImageResolver.resolve(path).getIcon();
            if (found != null) {
                icon = new ImageIcon(found.getIcon().getImage(), name);
            } else {
                BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                // drawRect(0, 0, 15, 15) outlines pixels 0 to 15, so a 15-pixel fill is enough for
                // the white inside.
                g.fillRect(0, 0, SIZE - 1, SIZE - 1);
                g.setColor(Color.GRAY);
                g.drawRect(0, 0, SIZE - 1, SIZE - 1);
                g.dispose();
                icon = new ImageIcon(image, name);
            }
            // A placeholder is cached too, so a missing image is not looked up again.
            icons.put(key, icon);
        }
        return icon;
    }
}
