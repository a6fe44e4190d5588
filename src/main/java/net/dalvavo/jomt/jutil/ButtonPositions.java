package net.dalvavo.jomt.jutil;

import app.diagram.view.ActivityNodeBadge;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;

/**
 * Where the tool buttons of a node go: the places {@link LabelPlacement} computes for them.
 */
public final class ButtonPositions {

    private ButtonPositions() {
    }

    /**
     * The place of a button beside a message end.
     */
    public static Point2 messageEndLabelPosition(SequenceMessageEndPresentation node, ActivityNodeBadge button) {
        return LabelPlacement.messageEndLabelPosition(node, button);
    }

    /**
     * The place of a button under a node.
     */
    public static Point2 bottomLabelPosition(RectPresentation node, ActivityNodeBadge button) {
        return LabelPlacement.bottomLabelPosition(node, button);
    }

    /**
     * The place of a button to the right of a node.
     */
    public static Point2 rightLabelPosition(RectPresentation node, ActivityNodeBadge button) {
        return LabelPlacement.rightLabelPosition(node, button);
    }
}
