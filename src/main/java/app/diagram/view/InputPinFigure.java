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

    /**
     * The order depends on which side of the owner the pin sticks out of. Left, right and top are
     * checked in that order; anything else, including a pin fully inside the owner, takes the last
     * branch.
     */
    @Override
    protected Point2[] computeOutlinePoints(Point2 pL, Point2 T0, Point2 pL1, Point2 T1) {
        PinPresentation pinModel = (PinPresentation) ((PresentationModel) getModel()).getPresentation();
        RectPresentation parentModel = pinModel.getParent();
        Point2[] endpoints = new Point2[0];

        if (pinModel.getLeftX() < parentModel.getLeftX()) {
            endpoints = new Point2[] { pL, T0 };
        } else if (pinModel.getRightX() > parentModel.getRightX()) {
            endpoints = new Point2[] { T0, pL };
        } else if (pinModel.getTop() < parentModel.getTop()) {
            endpoints = new Point2[] { pL1, T1 };
        } else {
            endpoints = new Point2[] { T1, pL1 };
        }
        return endpoints;
    }
}
