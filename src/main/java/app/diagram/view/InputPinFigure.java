/*
 * Orders a pin's outline endpoints by which side of its parent the pin sticks out of. The
 * overridden computeOutlinePoints picks a pair of the four given points; PinEditor decides how
 * that pair is used.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.InputPinPresentation;
import net.dalvavo.jmodel.PinPresentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;

public class InputPinFigure extends PinEditor {

    public InputPinFigure(InputPinPresentation model) {
        super(model);
    }

    @Override
    protected Point2[] computeOutlinePoints(Point2 leftPoint, Point2 rightPoint, Point2 topPoint,
            Point2 bottomPoint) {
        PinPresentation pinModel = (PinPresentation) ((PresentationModel) getModel()).getPresentation();
        RectPresentation parentModel = pinModel.getParent();
        Point2[] endpoints = new Point2[0];

        // The tests run left, right, top in that order, and the first that holds wins. A pin
        // inside all three bounds falls to bottom. Example: pin left x 95, parent left x 100 gives
        // {left, right}.
        if (pinModel.getLeftX() < parentModel.getLeftX()) {
            endpoints = new Point2[] { leftPoint, rightPoint };
        } else if (pinModel.getRightX() > parentModel.getRightX()) {
            endpoints = new Point2[] { rightPoint, leftPoint };
        } else if (pinModel.getTop() < parentModel.getTop()) {
            endpoints = new Point2[] { topPoint, bottomPoint };
        } else {
            endpoints = new Point2[] { bottomPoint, topPoint };
        }
        return endpoints;
    }
}
