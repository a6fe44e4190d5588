/*
 * Draws a sequence destruction mark as an X: two straight lines along the diagonals of the
 * presentation's bounds. A transparent frame with the same bounds lies over them and forwards
 * events to itself, this view and both lines. The constructor wraps the presentation, builds the
 * figures once and calls update. Notifications run update again only while the presentation is
 * valid. update reads the depth, restacks the children and recomputes the frame bounds and line
 * end points.
 */
package app.diagram.view;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.SequenceDestructionPresentation;

import org.eclipse.emf.common.notify.Notifier;

public class SequenceDestructionFigure extends BaseNodeView {
    private BadgeFigure outerFrame;
    private ArrowFigure mainDiagonal;
    private ArrowFigure antiDiagonal;
    private static final byte LINE_WIDTH = 2;
    private static final byte LINE_STYLE = 2;
    /**
     * Passed to the lines as their fill style.
     */
    private static final byte CORNER_STYLE = 7;

    public SequenceDestructionFigure(Presentation model) {
        setModel(new PresentationModel(model.getModelElement(), model));
        // The lines are built before the frame because the frame registers both as listeners. The
        // style steps dereference all three figures, so they run last.
        initFigures();
        update();
    }

    public void handleNotification(Notifier notifier, Object args) {
        if (!(((SequenceDestructionPresentation) ((PresentationModel) getModel()).getPresentation()).isValid())) {
            return;
        }

        update();
    }

    public void update() {
        setDepth(((SequenceDestructionPresentation) ((PresentationModel) getModel()).getPresentation()).getDepth());
        updateDepth();
        updateGeometry();
    }

    /**
     * Example: depth 10 puts the frame at 9 and both lines at 8.
     */
    public void updateDepth() {
        int depth = getDepth();

        outerFrame.setDepth(depth -1);

        int diagonalDepth = getDepth() - 2;

        mainDiagonal.setDepth(diagonalDepth);
        antiDiagonal.setDepth(diagonalDepth);
    }

    private void initFigures() {
        createMainDiagonal();
        createAntiDiagonal();
        createOuterFrame();
        applyStyle();
        applyLineStyle();
    }

    private void createOuterFrame() {
        PresentationModel presentationModel = (PresentationModel) getModel();
        int depth = ((SequenceDestructionPresentation) presentationModel.getPresentation()).getDepth();

        if (outerFrame == null) {
            outerFrame = new BadgeFigure();
            outerFrame.setFlags(0 | 1 | 4);
            outerFrame.setModel(presentationModel);
            // Placeholder depth; updateDepth sets it again on the first update.
            outerFrame.setDepth(depth - 1);
            outerFrame.setOpacity(0.0f);
            outerFrame.addListener(outerFrame);
            outerFrame.addListener(this);
            // If either line were still null here, it would be registered as a null listener.
            outerFrame.addListener(mainDiagonal);
            outerFrame.addListener(antiDiagonal);
            addChild(outerFrame, true);
        }
    }

    private void createAntiDiagonal() {
        if (antiDiagonal == null) {
            // Two placeholder points; updateGeometry moves them in place, so the array must hold
            // exactly these two.
            Point2[] points = {
                    new Point2(), new Point2()
            };

            antiDiagonal = new ArrowFigure();
            antiDiagonal.setPoints(points);
            antiDiagonal.setLayer(2);
            // Placeholder depth until updateDepth stacks the line relative to the view.
            antiDiagonal.setDepth(-2);
            addChild(antiDiagonal);
        }
    }

    private void createMainDiagonal() {
        if (mainDiagonal == null) {
            Point2[] points = {
                    new Point2(), new Point2()
            };

            mainDiagonal = new ArrowFigure();
            mainDiagonal.setPoints(points);
            mainDiagonal.setLayer(2);
            mainDiagonal.setDepth(-2);
            addChild(mainDiagonal);
        }
    }

    public void applyStyle() {
        mainDiagonal.setStyle(LINE_STYLE);
        mainDiagonal.setBorderStyle(LINE_STYLE);
        mainDiagonal.setFillStyle(CORNER_STYLE);
        antiDiagonal.setStyle(LINE_STYLE);
        antiDiagonal.setBorderStyle(LINE_STYLE);
        antiDiagonal.setFillStyle(CORNER_STYLE);
        outerFrame.setBorderStyle(LINE_STYLE);
    }

    public void applyLineStyle() {
        mainDiagonal.setLineWidth(LINE_WIDTH);
        antiDiagonal.setLineWidth(LINE_WIDTH);
    }

    public void updateGeometry() {
        PresentationModel presentationModel = (PresentationModel) getModel();
        SequenceDestructionPresentation sequenceDestruction = (SequenceDestructionPresentation) presentationModel
                .getPresentation();

        Point2 pLocation = sequenceDestruction.getLocation();
        double width = sequenceDestruction.getWidth();
        double height = sequenceDestruction.getHeight();
        outerFrame.setLocation(pLocation.x, pLocation.y);
        outerFrame.setWidth(width);
        outerFrame.setHeight(height);
        // The point objects returned by getPoints are moved in place and then handed back.
        // Example: location (20, 30) with size 16 by 16 gives the main line (20, 30) to (36, 46)
        // and the other line (36, 30) to (20, 46).
        Point2[] coordinates = mainDiagonal.getPoints();
        coordinates[0].setLocation(pLocation.x, pLocation.y);
        coordinates[1].setLocation(pLocation.x + width, pLocation.y + height);
        mainDiagonal.setPoints(coordinates);
        Point2[] antiCoordinates = antiDiagonal.getPoints();
        antiCoordinates[0].setLocation(pLocation.x + width, pLocation.y);
        antiCoordinates[1].setLocation(pLocation.x, pLocation.y + height);
        antiDiagonal.setPoints(antiCoordinates);
    }
}
