package net.dalvavo.jomt.jview;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the tool buttons. No art is shipped: each is a blank placeholder of the usual
 * 16 x 16 size, described by its name. The other tool icons come from {@link IconProvider}.
 */
public class Icons extends IconProvider {

    private static final int SIZE = 16;
    private static final Icon CONTROL_FLOW = placeholder("control_flow");
    private static final Icon OBJECT_FLOW = placeholder("object_flow");
    private static final Icon FLOW_TRANSITION = placeholder("flow_transition");

    private Icons() {
        super(null);
    }

    public static Icon getControlFlowIcon() {
        return CONTROL_FLOW;
    }

    public static Icon getObjectFlowIcon() {
        return OBJECT_FLOW;
    }

    public static Icon getFlowTransitionIcon() {
        return FLOW_TRANSITION;
    }

    private static Icon placeholder(String name) {
        return new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB), name);
    }
}
