package app.diagram.view;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jomt.jview.DiagramView;

/**
 * A diagram view shown on the screen as the current one, with the pointer moved over it: the
 * tool buttons of the views are placed at the side of their node that the pointer is over.
 */
final class PointerOver {

    private final JFrame frame;
    private final DiagramView view;
    private final Robot robot;

    private PointerOver(JFrame frame, DiagramView view, Robot robot) {
        this.frame = frame;
        this.view = view;
        this.robot = robot;
    }

    static PointerOver show() throws Exception {
        Robot robot = new Robot();
        DiagramView[] view = new DiagramView[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new DiagramView(new UMLClassDiagram());
            frame[0] = new JFrame();
            frame[0].setUndecorated(true);
            frame[0].setContentPane(view[0]);
            frame[0].setBounds(0, 0, 400, 300);
            frame[0].setVisible(true);
        });
        robot.waitForIdle();
        AppContext.instance.setDiagramView(view[0]);
        return new PointerOver(frame[0], view[0], robot);
    }

    /**
     * Moves the pointer to the world point (x, y) of the view.
     */
    void at(int x, int y) {
        Point origin = view.getLocationOnScreen();
        Point target = new Point(origin.x + x, origin.y + y);
        for (int i = 0; i < 50 && !target.equals(MouseInfo.getPointerInfo().getLocation()); i++) {
            robot.mouseMove(target.x, target.y);
            robot.delay(20);
        }
    }

    void close() throws Exception {
        AppContext.instance.setDiagramView(null);
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
