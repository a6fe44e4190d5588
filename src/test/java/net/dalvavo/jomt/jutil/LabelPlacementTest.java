/*
 * Checks where LabelPlacement puts a label the size of a 16 by 16 icon next to a presentation,
 * mostly driven by the real pointer over a DiagramView. The view is shown once for all tests, in
 * an undecorated 600 by 600 frame at the screen origin. It is registered as AppContext's current
 * view, which the placement methods depend on: without one they give null. pointAt moves the real
 * pointer with a Robot, so these tests need a display. Each test builds its presentation with rect
 * and compares the returned top-left point, or null where no place fits.
 */
package net.dalvavo.jomt.jutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.diagram.view.ActivityNodeBadge;
import app.diagram.view.AppContext;
import app.diagram.view.IconHandle;
import app.diagram.view.ToolButton;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.InteractionUsePresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.MMTopicPresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jmodel.UMLClassDiagram;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The places that follow the pointer are checked with the pointer moved over a diagram view on
 * the screen.
 */
class LabelPlacementTest {

    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;
    /**
     * Shared by every test and set up once in showView, so these fields are static.
     */
    private static JFrame frame;
    private static DiagramView view;
    private static Robot robot;
    /**
     * A blank 16 by 16 icon. Its size is where the 16, and the 8 that is half of it, come from in
     * many of the expected points below.
     */
    private final IconHandle icon = new IconHandle(
            new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
    private final ActivityNodeBadge badge = new ActivityNodeBadge(icon, "SetMode%X", 1);

    @BeforeAll
    static void showView() throws Exception {
        robot = new Robot();
        SwingUtilities.invokeAndWait(() -> {
            view = new DiagramView(new UMLClassDiagram());
            frame = new JFrame();
            frame.setUndecorated(true);
            frame.setContentPane(view);
            frame.setBounds(0, 0, 600, 600);
            frame.setVisible(true);
        });
        // Waiting for idle lets the frame reach the screen before pointAt reads the view's
        // on-screen location.
        robot.waitForIdle();
        AppContext.instance.setDiagramView(view);
    }

    @AfterAll
    static void closeView() throws Exception {
        // The registration is undone so AppContext does not keep pointing at a disposed view.
        AppContext.instance.setDiagramView(null);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * x and y are view coordinates, turned into screen coordinates from the view's origin. The
     * move is repeated 20 ms apart until the pointer reports the target or 50 tries have passed.
     * It never fails by itself; if the pointer falls short, the placement asserts fail instead.
     */
    private static void pointAt(int x, int y) {
        Point origin = view.getLocationOnScreen();
        Point target = new Point(origin.x + x, origin.y + y);
        for (int i = 0; i < 50 && !target.equals(MouseInfo.getPointerInfo().getLocation()); i++) {
            robot.mouseMove(target.x, target.y);
            robot.delay(20);
        }
    }

    private static <T extends RectPresentation> T rect(T p, double x, double y, double width, double height) {
        p.setLocation(new Point2(x, y));
        p.setWidth(width);
        p.setHeight(height);
        return p;
    }

    @Test
    void rectLabelGoesToTheSideThePointerIsOverOrInTheStripOutsideIt() {
        // node spans x 100..180 and y 100..140.
        RectPresentation node = rect(FACTORY.createActivityNodePresentation(), 100, 100, 80, 40);
        pointAt(140, 105);
        // Top: x 132 is 140 minus 8, and y 84 is 16 above the top edge at 100.
        assertEquals(new Point2(132, 84), LabelPlacement.rectLabelPosition(node, badge));
        pointAt(105, 120);
        // Left: x 84 is 16 left of the edge at 100, and y 112 is 120 minus 8.
        assertEquals(new Point2(84, 112), LabelPlacement.rectLabelPosition(node, badge));
        pointAt(140, 135);
        // Bottom: y 140 is the bottom edge, and x is again 132.
        assertEquals(new Point2(132, 140), LabelPlacement.rectLabelPosition(node, badge));
        pointAt(175, 120);
        // Right: x 180 is the right edge, and y is 112.
        assertEquals(new Point2(180, 112), LabelPlacement.rectLabelPosition(node, badge));
        pointAt(140, 90);
        // y 90 is outside the node but in the strip above it, so the label still goes on top.
        assertEquals(new Point2(132, 84), LabelPlacement.rectLabelPosition(node, badge));
        pointAt(400, 400);
        // A pointer far from the node gives null.
        assertNull(LabelPlacement.rectLabelPosition(node, badge));
    }

    @Test
    void noCurrentViewGivesNoPlace() {
        RectPresentation node = rect(FACTORY.createActivityNodePresentation(), 100, 100, 80, 40);
        pointAt(140, 105);
        // The view is cleared only after pointing, so the missing view is the sole cause of the
        // null. It is restored in finally because the other tests share it.
        AppContext.instance.setDiagramView(null);
        try {
            assertNull(LabelPlacement.rectLabelPosition(node, badge));
        } finally {
            AppContext.instance.setDiagramView(view);
        }
    }

    @Test
    void aLabelPresentationWithAToolButtonIsPlacedAsALabel() {
        ToolButton button = new ToolButton(icon, "SetMode%X", 1, "menu");
        RectPresentation label = rect(FACTORY.createLabelPresentation(), 100, 100, 80, 40);
        pointAt(105, 120);
        // A label presentation placed by a ToolButton gets the same left place as the activity
        // node above: (84,112).
        assertEquals(new Point2(84, 112), LabelPlacement.rectLabelPosition(label, button));
    }

    @Test
    void classifierBadgeMovesLeftOfTheObjectAreaWhenAskedToAvoidIt() {
        ClassifierPresentation node = rect(FACTORY.createClassifierPresentation(), 100, 100, 80, 40);
        ToolButton button = new ToolButton(icon, "SetMode%X", 1, "menu");
        // The object area spans x 140..180 and y 80..100, and it overlaps the top label at x
        // 132..148.
        node.setObjectArea(new Area(140, 80, 40, 20));
        pointAt(140, 105);
        // Avoiding the area shifts the label 8 left to 124, so its right edge meets the area at
        // 140. Passing false keeps 132.
        assertEquals(new Point2(124, 84), LabelPlacement.classifierLabelPosition(node, button, true));
        assertEquals(new Point2(132, 84), LabelPlacement.classifierLabelPosition(node, button, false));
        pointAt(175, 120);
        // The right place does not touch the area and stays at (180,112).
        assertEquals(new Point2(180, 112), LabelPlacement.classifierLabelPosition(node, button, true));
    }

    @Test
    void compactTopicsTakeNoLabelAboveOrBelow() {
        // topic spans x 100..180 and y 100..160.
        MMTopicPresentation topic = rect(FACTORY.createMMTopicPresentation(), 100, 100, 80, 60);
        pointAt(140, 105);
        // Its top place is at y 83, one above the 84 a plain rect gets.
        assertEquals(new Point2(132, 83), LabelPlacement.topicLabelPosition(topic, badge));
        topic.setCompact(true);
        // Once compact, the topic offers no top place.
        assertNull(LabelPlacement.topicLabelPosition(topic, badge));
        pointAt(105, 130);
        // The left place for a compact topic is (92,102), straddling the left edge at 100.
        assertEquals(new Point2(92, 102), LabelPlacement.topicLabelPosition(topic, badge));
    }

    @Test
    void lineLabelsFollowThePointerBesideTheLifelineOrMessageEnd() {
        // The lifeline box spans x 200..300, with its middle at 250; the label's y follows the
        // pointer, 300 minus 8 = 292.
        LifelinePresentation lifeline = rect(FACTORY.createLifelinePresentation(), 200, 50, 100, 40);
        pointAt(260, 300);
        // Pointer right of the middle: x 254.
        assertEquals(new Point2(254, 292), LabelPlacement.lifelineLabelPosition(lifeline, badge));
        pointAt(240, 300);
        // Pointer left of the middle: x 222, so the 16-wide label ends at 238.
        assertEquals(new Point2(222, 292), LabelPlacement.lifelineLabelPosition(lifeline, badge));

        // The end spans x 300..310 and y 200..210. The right place is at 315, and the left at 271,
        // ending at 287; y is the pointer's 210 minus 8.
        SequenceMessageEndPresentation end = rect(FACTORY.createSequenceMessageEndPresentation(), 300, 200, 10, 10);
        pointAt(320, 210);
        assertEquals(new Point2(315, 202), LabelPlacement.messageEndLabelPosition(end, badge));
        pointAt(290, 210);
        assertEquals(new Point2(271, 202), LabelPlacement.messageEndLabelPosition(end, badge));
    }

    @Test
    void interactionUseAndFrameLabelsOnlyNearTheLeftOrRightEdge() {
        // Both span x 100..300 and y 100..180.
        InteractionUsePresentation use = rect(FACTORY.createInteractionUsePresentation(), 100, 100, 200, 80);
        FramePresentation diagramFrame = rect(FACTORY.createFramePresentation(), 100, 100, 200, 80);
        pointAt(105, 150);
        // Near the left edge, the interaction use's label goes outside at 72 (ending at 88), while
        // the frame's goes inside at 105.
        assertEquals(new Point2(72, 142), LabelPlacement.interactionUseLabelPosition(use, badge));
        assertEquals(new Point2(105, 142), LabelPlacement.frameLabelPosition(diagramFrame, badge));
        pointAt(295, 150);
        // Near the right edge, the use's label goes outside at 303, while the frame's goes inside
        // at 272 (ending at 288).
        assertEquals(new Point2(303, 142), LabelPlacement.interactionUseLabelPosition(use, badge));
        assertEquals(new Point2(272, 142), LabelPlacement.frameLabelPosition(diagramFrame, badge));
        pointAt(200, 150);
        // A pointer in the middle, far from both sides, gives null for both.
        assertNull(LabelPlacement.interactionUseLabelPosition(use, badge));
        assertNull(LabelPlacement.frameLabelPosition(diagramFrame, badge));
    }

    @Test
    void connectorLabelSitsBesideTheNearestSegmentAwayFromItsEnds() {
        ConnectorPresentation connector = FACTORY.createConnectorPresentation();
        // Two segments: a vertical one at x 100 from y 100 to 300, then a horizontal one at y 300
        // out to x 400.
        connector.setPoints(Arrays.asList(new Point2(100, 100), new Point2(100, 300), new Point2(400, 300)));
        pointAt(110, 200);
        // Pointer right of the vertical segment: x 104, 4 right of it, and y 200 minus 8.
        assertEquals(new Point2(104, 192), LabelPlacement.connectorLabelPosition(connector, badge));
        pointAt(90, 200);
        // Pointer left of it: x 81, with the 16-wide label ending at 97.
        assertEquals(new Point2(81, 192), LabelPlacement.connectorLabelPosition(connector, badge));
        pointAt(250, 290);
        // Pointer above the horizontal segment: (250 minus 8, 290 minus 8).
        // connectorCenterPosition gives the same point here.
        assertEquals(new Point2(242, 282), LabelPlacement.connectorLabelPosition(connector, badge));
        assertEquals(new Point2(242, 282), LabelPlacement.connectorCenterPosition(connector, badge));

        ConnectorPresentation slanted = FACTORY.createConnectorPresentation();
        slanted.setPoints(Arrays.asList(new Point2(100, 100), new Point2(300, 200)));
        pointAt(200, 140);
        // Horizontalish: the line's y at x 200 is 150; the pointer is above it, so 12 up.
        assertEquals(new Point2(192, 130), LabelPlacement.connectorLabelPosition(slanted, badge));

        ConnectorPresentation single = FACTORY.createConnectorPresentation();
        single.setPoints(Arrays.asList(new Point2(100, 100)));
        // A single point forms no segment, so the result is null.
        assertNull(LabelPlacement.connectorLabelPosition(single, badge));
    }

    @Test
    void rightAndBottomPlacesIgnoreThePointer() {
        RectPresentation node = rect(FACTORY.createActivityNodePresentation(), 100, 100, 80, 40);
        // Without the pointer these match the pointer-driven right and bottom places of the same
        // node traced above.
        assertEquals(new Point2(180, 112), LabelPlacement.rightLabelPosition(node, badge));
        assertEquals(new Point2(132, 140), LabelPlacement.bottomLabelPosition(node, badge));
        // An activity node presentation is excluded from neither dragging nor layout.
        assertFalse(LabelPlacement.isExcludedFromDrag(node));
        assertFalse(LabelPlacement.isExcludedFromLayout(node));
    }
}
