package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.OutputPinPresentation;
import net.dalvavo.jmodel.PinPresentation;
import net.dalvavo.jmodel.PresentationContainer;
import net.dalvavo.jmodel.PresentationModel;

/**
 * An output pin whose link points depend on which side of its container it sticks out from.
 */
public class OutputPinShape extends PinEditor
{
    public OutputPinShape(final OutputPinPresentation presentation) {
        super(presentation);
    }

    @Override
    protected Point2[] computeOutlinePoints(final Point2 leftPoint, final Point2 rightPoint,
            final Point2 topPoint, final Point2 bottomPoint)
    {
        PinPresentation presentation = (PinPresentation) ((PresentationModel) getModel()).getPresentation();

        PresentationContainer parent = presentation.getParent();

        Point2[] points = new Point2[0];

        // Checked in this order: left, right, top, and otherwise bottom. The two corners returned
        // are those of the edge facing away from the parent, so a pin past the left edge gives
        // rightPoint, leftPoint. A pin lying fully inside also falls through to topPoint,
        // bottomPoint.
        if (presentation.getLeftX() < parent.getLeftX()) {
            points = new Point2[] {
                    rightPoint, leftPoint
            };
        } else if (presentation.getRightX() > parent.getRightX()) {
            points = new Point2[] {
                    leftPoint, rightPoint
            };
        } else if (presentation.getTop() < parent.getTop()) {
            points = new Point2[] {
                    bottomPoint, topPoint
            };
        } else {
            points = new Point2[] {
                    topPoint, bottomPoint
            };
        }

        return points;
    }

    @Override
    protected void updateAttachmentsHook() {
        // edgeView is replaced on every call with a badge for the current presentation.
        edgeView = BadgeFactory.forPresentation((ActivityNodePresentation) getPresentation());
        if (edgeView != null) {
            edgeView.setAlwaysVisible(true);
            edgeView.setAnchor(0);
        }
        registerTool(edgeView);
    }
}
