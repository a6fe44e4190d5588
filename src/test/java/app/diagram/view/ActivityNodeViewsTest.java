/*
 * Tests that the activity-diagram views build the expected figure trees from presentations and
 * paint them where expected. Each test makes UML2 elements, wraps each in a presentation placed
 * and sized by node, builds a view over it, and then checks the view's figures, found by type,
 * visibility or text, for their bounds, points or text, or paints the view through Painting and
 * looks where ink lands. The UML 1.4 notation preference is static state shared by all tests, so
 * it is reset after each one. The stereotype tests first call manual, which defines a profile and
 * applies it to the elements' package.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AcceptEventActionPresentation;
import net.dalvavo.jmodel.AcceptTimeEventActionPresentation;
import net.dalvavo.jmodel.ActionPresentation;
import net.dalvavo.jmodel.ActivityFinalNodePresentation;
import net.dalvavo.jmodel.ActivityParameterNodePresentation;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;
import net.dalvavo.jmodel.InputPinPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ObjectNodePresentation;
import net.dalvavo.jmodel.OutputPinPresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SendSignalActionPresentation;

import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.ActivityParameterNode;
import org.eclipse.uml2.uml.CentralBufferNode;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivityNodeViewsTest {

    private static final UMLFactory UML = UMLFactory.eINSTANCE;
    private static final JmodelFactory JMODEL = JmodelFactory.INSTANCE;

    /**
     * One test turns on the shared UML 1.4 notation preference; without this reset, whichever test
     * runs next would see its rounded corners and two-box mark instead of the rake.
     */
    @AfterEach
    void resetPreferences() {
        PreferenceStore.instance.setValue("basic.show_with_uml14_notation", "false");
    }

    /** The presentation over the element (named when a name is given) at the place and size. */
    private static <P extends RectPresentation> P node(P presentation, Element element, String name, double x,
            double y, double width, double height) {
        // A name is set only when one is given, and then the element must be a NamedElement or the
        // cast throws; control nodes and label presentations pass null.
        if (name != null) {
            ((NamedElement) element).setName(name);
        }
        presentation.setModelElement(element);
        presentation.setLocation(new Point2(x, y));
        presentation.setSize(width, height);
        // The same presentation comes back typed as its own subtype, so callers can still use
        // setters such as setNotation, setFlipped or setHeaderLabel on it.
        return presentation;
    }

    /**
     * Walks the tree depth first and adds each match before its own descendants, so indexes such
     * as get(0) and get(1) follow that order; the figure passed in is not tested itself, and
     * hidden figures are included.
     */
    private static <T> List<T> all(ChildFigure figure, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (ChildFigure child : figure.getChildren()) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
            found.addAll(all(child, kind));
        }
        return found;
    }

    /**
     * The first visible match in the order of all, or null; callers that pass the result straight
     * to assertBounds or assertPoints fail with a NullPointerException when nothing is shown.
     */
    private static <T extends ChildFigure> T shown(ChildFigure figure, Class<T> kind) {
        for (T found : all(figure, kind)) {
            if (found.isVisible()) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches the exact text of a visible label only, so a hidden label with the same text is
     * skipped.
     */
    private static BindingLabelFigure label(ChildFigure figure, String text) {
        for (BindingLabelFigure found : all(figure, BindingLabelFigure.class)) {
            if (found.isVisible() && text.equals(found.getText())) {
                return found;
            }
        }
        return null;
    }

    /**
     * Compares the string forms of the expected and actual Area, so the check is exactly as fine
     * as Area's toString.
     */
    private static void assertBounds(double x, double y, double width, double height, ChildFigure figure) {
        Area bounds = figure.getBounds();
        assertEquals(new Area(x, y, width, height).toString(), bounds.toString());
    }

    /**
     * The values are x, y pairs: six numbers mean three points. The count is checked first, so a
     * shape with too many or too few points fails before any coordinate is compared.
     */
    private static void assertPoints(ArrowHeadNode shape, double... xy) {
        Point2[] points = shape.getPoints();
        assertEquals(xy.length / 2, points.length);
        for (int i = 0; i < points.length; i++) {
            assertEquals(xy[2 * i], points[i].x, 1e-9, "x of point " + i);
            assertEquals(xy[2 * i + 1], points[i].y, 1e-9, "y of point " + i);
        }
    }

    /** Whether the pixel or one next to it is drawn dark (lines may be smoothed over two). */
    private static boolean black(Painting painting, int x, int y) {
        for (int i = x - 1; i <= x + 1; i++) {
            for (int j = y - 1; j <= y + 1; j++) {
                if (painting.at(i, j).getRed() < 160) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tool button of the view, shown at the place given. */
    private static void assertTool(BaseNodeView view, double x, double y) {
        ActivityNodeBadge tool = shown(view, ActivityNodeBadge.class);
        assertNotNull(tool, view.getClass().getSimpleName() + " shows no tool button");
        // The button must carry one of the two flow-mode commands, checked by the end of the
        // command string.
        assertTrue(tool.getCommand().endsWith("CreateControlFlowMode") || tool.getCommand().endsWith("ObjectFlowMode"));
        assertEquals(x, tool.getX(), 1e-9);
        assertEquals(y, tool.getY(), 1e-9);
    }

    @Test
    void actionsDrawTheirShapesAndNames() {
        ActionView action = new ActionView(node(JMODEL.createActionPresentation(), UML.createOpaqueAction(),
                "Act", 20, 20, 100, 50));
        // The outline of a plain action covers exactly the presentation's bounds.
        assertBounds(20, 20, 100, 50, shown(action, RoundRectFigure.class));
        BindingLabelFigure name = label(action, "Act");
        // The name is inset 8 on each side: x = 20 + 8 = 28 and width = 100 - 16 = 84, with its
        // middle at 20 + 50 / 2 = 45.
        assertEquals(28, name.getX(), 1e-9);
        assertEquals(84, name.getWidth(), 1e-9);
        assertEquals(45, name.getY() + name.getHeight() / 2, 1e-9);
        // Exactly one visible label that is not nested inside another label, so the name is not
        // drawn twice.
        assertEquals(1, all(action, BindingLabelFigure.class).stream()
                .filter(l -> l.isVisible() && !(l.getParent() instanceof BindingLabelFigure)).count());
        Painting painted = Painting.of(action, 200, 150);
        // Ink on the top edge (70, 20), the left edge (20, 45) and the bottom edge, whose last row
        // is 20 + 50 - 1 = 69.
        assertTrue(black(painted, 70, 20) && black(painted, 20, 45) && black(painted, 70, 69));
        assertTrue(painted.inkIn(28, 38, 84, 14) > 20);
        // Nothing is drawn in the band below the name, from y 55 to 65.
        assertEquals(0, painted.inkIn(30, 55, 80, 10));
        // An action in a partition is centred alike: no line is kept for the partition's name.
        var inLane = UML.createOpaqueAction();
        // Membership in a partition must not push the name off centre: the same middle of 45 is
        // expected.
        inLane.getInPartitions().add(UML.createActivityPartition());
        name = label(new ActionView(node(JMODEL.createActionPresentation(), inLane, "Act", 20, 20, 100, 50)), "Act");
        assertEquals(45, name.getY() + name.getHeight() / 2, 1e-9);

        CallBehaviorActionView call = new CallBehaviorActionView(node(
                JMODEL.createCallBehaviorActionPresentation(), UML.createCallBehaviorAction(), "Call", 20, 20,
                100, 50));
        assertBounds(20, 20, 100, 50, shown(call, RoundRectFigure.class));
        assertNotNull(label(call, "Call"));
        // The rake: a fork 11 wide and 4.5 high, 12 in from the right and 3 up from the bottom,
        // with its stem 9 high in the middle.
        List<ArrowFigure> rake = all(call, ArrowFigure.class);
        // The fork's box: x = 120 - 12 - 11 = 97 and y = 70 - 3 - 4.5 = 62.5.
        assertBounds(97, 62.5, 11, 4.5, rake.get(0));
        // The stem is a zero-width box at the fork's middle, 97 + 11 / 2 = 102.5, running 9 up
        // from the fork's bottom (62.5 + 4.5 = 67) to 58.
        assertBounds(102.5, 58, 0, 9, rake.get(1));
        painted = Painting.of(call, 200, 150);
        assertTrue(black(painted, 102, 62) && black(painted, 97, 65) && black(painted, 107, 65));
        assertTrue(painted.inkIn(28, 30, 84, 25) > 20);

        AcceptEventActionView accept = new AcceptEventActionView(node(
                JMODEL.createAcceptEventActionPresentation(), UML.createAcceptEventAction(), "Acc", 20, 20,
                100, 50));
        // Concave: the notch sits 12 % of the width in from the left side, at half height.
        assertPoints(shown(accept, ArrowHeadNode.class), 20, 20, 32, 45, 20, 70, 120, 70, 120, 20);
        // The name starts 4 past the notch's tip at x = 32.
        assertEquals(36, label(accept, "Acc").getX(), 1e-9);
        painted = Painting.of(accept, 200, 150);
        // The tip (31, 45) is drawn, the cut-out left of it at (21, 45) stays blank, and the right
        // side (119, 45) is drawn.
        assertTrue(black(painted, 31, 45) && !painted.inked(21, 45) && black(painted, 119, 45));

        SendSignalActionView send = new SendSignalActionView(node(
                JMODEL.createSendSignalActionPresentation(), UML.createSendSignalAction(), "Send", 20, 20, 100,
                50));
        // Convex: the point sticks out at the right side.
        assertPoints(shown(send, ArrowHeadNode.class), 20, 20, 20, 70, 108, 70, 120, 45, 108, 20);
        assertEquals(24, label(send, "Send").getX(), 1e-9);
        painted = Painting.of(send, 200, 150);
        // The corner cut off by the point, at (118, 22), stays blank.
        assertTrue(black(painted, 119, 45) && !painted.inked(118, 22));
        assertTrue(painted.inkIn(24, 35, 92, 20) > 20);

        AcceptTimeEventActionView time = new AcceptTimeEventActionView(node(
                JMODEL.createAcceptTimeEventActionPresentation(), UML.createAcceptEventAction(), "Time", 60, 20,
                20, 30));
        // The hourglass fills the box; the name sits centred 2 below it.
        assertPoints(shown(time, ArrowHeadNode.class), 60, 20, 80, 20, 60, 50, 80, 50);
        BindingLabelFigure timeName = label(time, "Time");
        // The name starts at the box's bottom, 20 + 30 = 50, plus 2, and is centred on x = 60 + 20
        // / 2 = 70.
        assertEquals(52, timeName.getY(), 1e-9);
        assertEquals(70, timeName.getX() + timeName.getWidth() / 2, 1e-9);
        painted = Painting.of(time, 200, 150);
        assertTrue(black(painted, 70, 20) && black(painted, 70, 35) && black(painted, 70, 49));
        // Left of the waist at half height (62, 35) lies outside both triangles and stays blank.
        assertFalse(painted.inked(62, 35));
        assertTrue(painted.inkIn(55, 53, 30, 14) > 10);
    }

    @Test
    void actionsInImageNotationShowTheirNameUnderTheImage() throws Exception {
        java.io.File png = java.io.File.createTempFile("action", ".png");
        // A real image file is written so the Image's location resolves to something readable.
        javax.imageio.ImageIO.write(NoteAndShapeViewsTest.red(), "png", png);
        org.eclipse.uml2.uml.Image picture = UML.createImage();
        picture.setLocation(png.toURI().toString());
        // Anonymous subtypes return the same Image from getImage, so both presentations have a
        // picture without one being stored on the model.
        ActionPresentation take = node(new ActionPresentation() {
            @Override
            public org.eclipse.uml2.uml.Image getImage() {
                return picture;
            }
        }, UML.createOpaqueAction(), "Take", 20, 20, 50, 60);
        AcceptEventActionPresentation wait = node(new AcceptEventActionPresentation() {
            @Override
            public org.eclipse.uml2.uml.Image getImage() {
                return picture;
            }
        }, UML.createAcceptEventAction(), "Wait", 100, 20, 50, 60);
        take.setNotation(2);
        wait.setNotation(2);
        // With notation 2 and an image, each view puts its name label at the bottom of the box:
        // its top is the presentation's bottom less its label height.
        for (BaseNodeView view : new BaseNodeView[] {new ActionView(take), new AcceptEventActionView(wait)}) {
            LabelPresentation p = view.getPresentation();
            assertEquals(p.getName(), view.labelFigure.getText());
            assertEquals(p.getBottom() - p.getLabelHeight(), view.labelFigure.getY(), 1e-9);
        }
        png.delete();
        // Without an image there is no child view to make.
        ActionPresentation plain = node(JMODEL.createActionPresentation(), UML.createOpaqueAction(), "Plain", 20, 20, 50, 60);
        plain.setNotation(2);
        ActionView view = new ActionView(plain);
        // With no image there is nothing to build, and the child view stays null.
        view.ensureChildView();
        assertNull(view.childView);
    }

    @Test
    void objectNodesParameterNodesAndPinsShowTheirBoxesLabelsAndArrows() {
        CentralBufferNode buffer = UML.createCentralBufferNode();
        // A typed node shows its name and type joined as "order : Order".
        buffer.setType(UML.createClass());
        buffer.getType().setName("Order");
        ObjectNodePresentation object = node(JMODEL.createObjectNodePresentation(), buffer, "order", 20, 20, 120,
                40);
        // The state label is a separate presentation whose text is set directly and hung below the
        // node.
        LabelPresentation state = node(JMODEL.createLabelPresentation(), buffer, null, 40, 64, 80, 14);
        state.setLabel("[paid]");
        object.setBottomLabel(state);
        ObjectNodeView objectView = new ObjectNodeView(object);
        // The state compartment takes the whole node: (20, 20) and 120 x 40.
        assertBounds(20, 20, 120, 40, objectView.stateCompartment);
        BindingLabelFigure name = label(objectView, "order : Order");
        // The name spans the top of the box inset 10 on each side: x = 30, width = 120 - 20 = 100.
        assertBounds(30, 20, 100, name.getHeight(), name);
        assertBounds(40, 64, 80, 14, label(objectView, "[paid]"));
        Painting painted = Painting.of(objectView, 200, 150);
        assertTrue(black(painted, 80, 20) && black(painted, 20, 40) && black(painted, 139, 40));
        assertTrue(painted.inkIn(30, 20, 100, 16) > 20 && painted.inkIn(40, 64, 80, 14) > 20);

        // A parameter node straddles the left border of its activity; its name label sits below.
        ActivityParameterNode parameterNode = UML.createActivityParameterNode();
        // The parameter has no type, so the label reads "p : " with nothing after the colon.
        parameterNode.setParameter(UML.createParameter());
        ActivityParameterNodePresentation parameter = node(JMODEL.createActivityParameterNodePresentation(),
                parameterNode, "p", 0, 40, 120, 30);
        LabelPresentation parameterName = node(JMODEL.createLabelPresentation(), parameterNode, null, 0, 72, 40, 14);
        parameter.setNameLabel(parameterName);
        RectPresentation symbol = node(JMODEL.createRectPresentation(), parameterNode, null, 10, 20, 8, 6);
        parameter.setSymbolPresentation(symbol);
        ParameterNodeController parameterView = new ParameterNodeController(parameter);
        assertBounds(0, 40, 120, 30, parameterView.stateCompartment);
        assertNotNull(label(parameterView, "p : "));
        // The separate name label keeps its own bounds and shows only the name.
        assertBounds(0, 72, 40, 14, label(parameterView, "p"));
        // The symbol: a triangle with its apex at the top centre of the symbol's bounds.
        assertPoints(shown(parameterView, ArrowHeadNode.class), 14, 20, 10, 26, 18, 26);
        painted = Painting.of(parameterView, 200, 150);
        assertTrue(black(painted, 60, 40) && black(painted, 1, 55) && painted.inkIn(0, 72, 40, 14) > 5);

        ActionPresentation owner = node(JMODEL.createActionPresentation(), UML.createOpaqueAction(), "Own", 40, 30,
                80, 50);
        InputPinPresentation in = node(JMODEL.createInputPinPresentation(), UML.createInputPin(), "in", 30, 45, 12,
                12);
        // The pin's parent action spans x 40 to 120 and y 30 to 80; the pin at 30 to 42 straddles
        // its left side at 40.
        in.setParent(owner);
        in.setHeaderLabel(node(JMODEL.createLabelPresentation(), in.getModelElement(), null, 10, 30, 30, 14));
        InputPinFigure inView = new InputPinFigure(in);
        assertBounds(30, 45, 12, 12, shown(inView, BadgeFigure.class));
        assertBounds(10, 30, 30, 14, label(inView, "in"));
        // The pin sticks out of the action's left side: its arrow points right, into the action.
        LineFigure inArrow = shown(inView, LineFigure.class);
        // The arrow runs through the pin's middle row, 45 + 12 / 2 = 51, from 2 inside its left
        // edge (32) to 2 inside its right edge (40).
        assertEquals("[(32.0,51.0), (40.0,51.0)]", pointsOf(inArrow));
        painted = Painting.of(inView, 200, 150);
        // Dark pixels along the line and at (38, 49) and (38, 53) on either side of its end at x =
        // 40.
        assertTrue(black(painted, 30, 50) && black(painted, 36, 51) && black(painted, 38, 49) && black(painted, 38, 53));

        OutputPinPresentation out = node(JMODEL.createOutputPinPresentation(), UML.createOutputPin(), "out", 114, 45,
                12, 12);
        out.setParent(owner);
        out.setHeaderLabel(node(JMODEL.createLabelPresentation(), out.getModelElement(), null, 110, 30, 30, 14));
        OutputPinShape outView = new OutputPinShape(out);
        assertNotNull(label(outView, "out"));
        // It sticks out of the right side: its arrow points right, out of the action.
        assertEquals("[(116.0,51.0), (124.0,51.0)]", pointsOf(shown(outView, LineFigure.class)));
        // Above the action it points up, away from it; an input pin below points up into it.
        out.setLocation(new Point2(60, 24));
        // Moved to (60, 24) the pin spans y 24 to 36 across the top at 30; the line runs up its
        // middle x = 66 from 36 - 2 = 34 to 24 + 2 = 26.
        assertEquals("[(66.0,34.0), (66.0,26.0)]", pointsOf(shown(outView, LineFigure.class)));
        in.setLocation(new Point2(60, 74));
        // Moved to (60, 74) the input pin spans y 74 to 86 across the bottom at 80; its line also
        // runs upward, from 84 to 76.
        assertEquals("[(66.0,84.0), (66.0,76.0)]", pointsOf(shown(inView, LineFigure.class)));
    }

    @Test
    void theLineWidthOfAnObjectNodeDrawsItsBoxAndItsIcon() {
        ObjectNodePresentation box = node(JMODEL.createObjectNodePresentation(), UML.createCentralBufferNode(), "box",
                20, 20, 120, 40);
        // The line width is a style entry held as the string "3".
        box.getStyleMap().put(LineStyle.LINE_WIDTH, "3");
        // Three wide about the left edge at x = 20: one pixel of it lies outside the box.
        assertEquals(1, Painting.of(new ObjectNodeView(box), 200, 100).inkIn(10, 50, 10, 1));
        CentralBufferNode clerk = UML.createCentralBufferNode();
        clerk.setType(UML.createActor());
        ObjectNodePresentation icon = node(JMODEL.createObjectNodePresentation(), clerk, "clerk", 20, 20, 60, 90);
        // With notation 1 and an actor as type the node draws the figure icon; the row y = 70 from
        // x 40 to 59 must hold exactly three inked pixels of its body.
        icon.setNotation(1);
        icon.getStyleMap().put(LineStyle.LINE_WIDTH, "3");
        // The stick figure's body runs down the middle (x = 50) below its head: three wide.
        assertEquals(3, Painting.of(new ObjectNodeView(icon), 200, 150).inkIn(40, 70, 20, 1));
    }

    /**
     * Points print as Java doubles, so whole coordinates come out as "32.0", which the expected
     * strings in the pin test rely on.
     */
    private static String pointsOf(LineFigure line) {
        List<String> points = new ArrayList<String>();
        for (Point2 point : line.getPoints()) {
            points.add("(" + point.x + "," + point.y + ")");
        }
        return points.toString();
    }

    @Test
    void controlNodesDrawTheirMarks() {
        InitialNodeView initial = new InitialNodeView(node(JMODEL.createInitialNodePresentation(),
                UML.createInitialNode(), null, 20, 20, 20, 20));
        assertBounds(20, 20, 20, 20, shown(initial, BodyFigure.class));
        // The button of a control node sits at its right side, centred.
        assertTool(initial, 40, 22);
        Painting painted = Painting.of(initial, 100, 100);
        // The centre and (22, 30) lie in the filled disc; the corner (21, 21) lies outside it.
        assertTrue(black(painted, 30, 30) && black(painted, 22, 30) && !painted.inked(21, 21));

        FinalNodeController activityFinal = new FinalNodeController(node(
                JMODEL.createActivityFinalNodePresentation(), UML.createActivityFinalNode(), null, 20, 20, 30, 30));
        List<BodyFigure> circles = all(activityFinal, BodyFigure.class);
        assertBounds(20, 20, 30, 30, circles.get(0));
        // The inner circle is two thirds of the size, inset by a sixth: 20 wide at 25.
        assertBounds(25, 25, 20, 20, circles.get(1));
        painted = Painting.of(activityFinal, 100, 100);
        assertTrue(black(painted, 35, 35) && black(painted, 27, 35) && black(painted, 21, 35));
        // (23, 35) lies in the gap between the outer ring at 20 and the inner disc from 25, so it
        // stays blank.
        assertFalse(painted.inked(23, 35));
        assertFalse(painted.inked(21, 21));

        FlowFinalView flowFinal = new FlowFinalView(node(JMODEL.createFlowFinalNodePresentation(),
                UML.createFlowFinalNode(), null, 20, 20, 30, 30));
        painted = Painting.of(flowFinal, 100, 100);
        // A circle with a cross: the centre and the diagonals are drawn, the middle of each side
        // inside the circle is not.
        assertTrue(black(painted, 35, 35) && black(painted, 28, 28) && black(painted, 42, 28));
        assertTrue(black(painted, 20, 35) && black(painted, 35, 20));
        assertFalse(painted.inked(35, 25) || painted.inked(25, 35));

        DecisionNodeView decision = new DecisionNodeView(node(JMODEL.createDecisionNodePresentation(),
                UML.createDecisionNode(), null, 0, 0, 40, 20));
        // A diamond with its corners at the middles of the box's sides: (0, 10), (20, 0), (40,
        // 10), (20, 20).
        assertPoints(shown(decision, ArrowHeadNode.class), 0, 10, 20, 0, 40, 10, 20, 20);
        MergeNodeFigure merge = new MergeNodeFigure(node(JMODEL.createMergeNodePresentation(),
                UML.createMergeNode(), null, 10, 20, 40, 30));
        // The same diamond shifted into the box at (10, 20), 40 x 30: middles at y 35 and x 30.
        assertPoints(shown(merge, ArrowHeadNode.class), 10, 35, 30, 20, 50, 35, 30, 50);
        painted = Painting.of(merge, 100, 100);
        assertTrue(black(painted, 11, 35) && black(painted, 30, 21) && black(painted, 49, 35));
        // The diamond is hollow: its centre (30, 35) is blank, as is (12, 22) outside it.
        assertFalse(painted.inked(30, 35) || painted.inked(12, 22));

        // Fork and join: black bars, with the button below a wide bar and beside a tall one.
        ActionNodeView fork = new ActionNodeView(node(JMODEL.createForkNodePresentation(), UML.createForkNode(),
                null, 20, 20, 80, 6));
        assertBounds(20, 20, 80, 6, shown(fork, BadgeFigure.class));
        // (the fork's button, which the join shares, shows only while the pointer is over it)
        fork.setPointed(true);
        // Below a wide bar: y at its bottom, 20 + 6 = 26, and x = 20 + 80 / 2 - 8 = 52, 8 before
        // the middle.
        assertTool(fork, 52, 26);
        painted = Painting.of(fork, 150, 150);
        assertTrue(black(painted, 21, 21) && black(painted, 60, 23) && black(painted, 99, 25));
        ActivityNodeFigure join = new ActivityNodeFigure(node(JMODEL.createJoinNodePresentation(),
                UML.createJoinNode(), null, 20, 20, 6, 80));
        join.setPointed(true);
        // Beside a tall bar the same rule turns: x at its right edge 26, and y = 20 + 80 / 2 - 8 =
        // 52.
        assertTool(join, 26, 52);
        painted = Painting.of(join, 150, 150);
        assertTrue(black(painted, 23, 21) && black(painted, 23, 60) && !painted.inked(30, 60));
    }

    @Test
    void partitionRepeatsItsNameBesideTheViewOnceItsHeaderIsScrolledAway() {
        ActivityPartitionPresentation lane = node(JMODEL.createActivityPartitionPresentation(),
                UML.createActivityPartition(), "Lane", 0, 0, 300, 80);
        lane.setHorizontal(true);
        PartitionController controller = new PartitionController(lane);
        // The partition controller reports the lowest possible depth.
        assertEquals(Integer.MIN_VALUE, controller.getDepth());

        // With a third of the partition still in view nothing is drawn; past that, the name is
        // drawn 8 beyond the larger of the visible edge and the partition's right edge (300).
        assertEquals(0, inkedColumns(controller, 90));
        int left = firstInkedColumn(controller, 150);
        // The range leaves up to 8 columns for where the first glyph's ink begins after the name's
        // start at 300 + 8.
        assertTrue(left >= 308 && left < 316, "name starts at " + left);
        lane.setHidden(true);
        // Once hidden nothing is painted, however far the view has scrolled.
        assertEquals(0, inkedColumns(controller, 150));
    }

    @Test
    void aPartitionMadeWhileHiddenDrawsItsNameAndItsLinesOnceShown() {
        ActivityPartitionPresentation lane = node(JMODEL.createActivityPartitionPresentation(),
                UML.createActivity().createPartition("Lane"), null, 20, 20, 300, 200);
        // The partition belongs to a diagram before the view is made over it.
        JMODEL.createUMLClassDiagram().addPresentation(lane);
        lane.setHidden(true);
        ActivityPartitionView view = new ActivityPartitionView(lane);
        // Built while hidden, the view paints nothing at all.
        assertEquals(0, Painting.of(view, 340, 240).inkIn(0, 0, 340, 240));
        lane.setHidden(false);
        // Showing the presentation again must add the left line to the children and make it
        // visible, with no new view being built.
        assertTrue(view.getChildren().contains(view.leftLine) && view.leftLine.isVisible());
        Area name = view.label.getBounds();
        assertTrue(Painting.of(view, 340, 240).inkIn((int) name.x, (int) name.y, (int) name.width,
                (int) name.height) > 10, "the name");
    }

    /**
     * Paints onto a white 400 x 100 image whose visible area starts at visibleLeft and is 250 wide
     * and 100 high; the image pixels are compared with diagram coordinates directly.
     */
    private static BufferedImage paintScrolled(ChildFigure figure, double visibleLeft) {
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 100);
        figure.paint(new CanvasContext(g, new Area(visibleLeft, 0, 250, 100)), null, new DrawOptions());
        g.dispose();
        return image;
    }

    /**
     * Scans column by column from the left, each column top to bottom, and returns the first x
     * holding any pixel that is not pure white, or -1 for a blank image.
     */
    private static int firstInkedColumn(ChildFigure figure, double visibleLeft) {
        BufferedImage image = paintScrolled(figure, visibleLeft);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) != Color.WHITE.getRGB()) {
                    return x;
                }
            }
        }
        return -1;
    }

    private static int inkedColumns(ChildFigure figure, double visibleLeft) {
        // Gives 1 when any pixel is inked and 0 when none is, so it works as a yes or no answer
        // rather than a count.
        return firstInkedColumn(figure, visibleLeft) < 0 ? 0 : 1;
    }

    @Test
    void theUml14NotationRoundsActionsMoreAndSwapsTheRakeForTwoBoxes() {
        PreferenceStore.instance.setValue("basic.show_with_uml14_notation", "true");
        // The corner is the smaller of a third of the width and 25: width 60 gives 20, 120 gives 25.
        ActionView narrow = new ActionView(node(JMODEL.createActionPresentation(), UML.createOpaqueAction(), "A", 0,
                0, 60, 40));
        // Width 60 gives 60 / 3 = 20, under the limit of 25; the arc height equals the node's full
        // height of 40.
        assertEquals(20, shown(narrow, RoundRectFigure.class).getArcWidth(), 1e-9);
        assertEquals(40, shown(narrow, RoundRectFigure.class).getArcHeight(), 1e-9);
        CallBehaviorActionPresentation wide = node(JMODEL.createCallBehaviorActionPresentation(),
                UML.createCallBehaviorAction(), "B", 0, 0, 120, 60);
        CallBehaviorActionView call = new CallBehaviorActionView(wide);
        // Width 120 gives 120 / 3 = 40, so the limit of 25 applies.
        assertEquals(25, shown(call, RoundRectFigure.class).getArcWidth(), 1e-9);
        // The old mark: two 6 x 5 boxes 7 apart, the second 4 higher, joined by a line.
        List<RoundRectFigure> boxes = all(call, RoundRectFigure.class);
        // Index 0 is the action's own outline. The second box's right edge is 102 + 6 = 108, 12 in
        // from the right side at 120, and the first box's bottom is 52 + 5 = 57, 3 up from the
        // bottom at 60; the gap is 102 - 95 = 7 and the rise 52 - 48 = 4.
        assertBounds(89, 52, 6, 5, boxes.get(1));
        assertBounds(102, 48, 6, 5, boxes.get(2));
        assertTrue(boxes.get(1).isVisible() && shown(call, LineFigure.class) != null);
        // The rake stays among the children but is hidden.
        assertFalse(all(call, ArrowFigure.class).get(0).isVisible());
    }

    @Test
    void flippedEventActionsTurnTheirNotchOrPoint() {
        AcceptEventActionPresentation accept = node(JMODEL.createAcceptEventActionPresentation(),
                UML.createAcceptEventAction(), "a", 0, 0, 100, 40);
        accept.setFlipped(true);
        // Flipped, the notch moves to the right side: 100 - 12 = 88 at half height 20.
        assertPoints(shown(new AcceptEventActionView(accept), ArrowHeadNode.class), 0, 0, 0, 40, 100, 40, 88, 20,
                100, 0);
        SendSignalActionPresentation send = node(JMODEL.createSendSignalActionPresentation(),
                UML.createSendSignalAction(), "s", 0, 0, 100, 40);
        send.setFlipped(true);
        // Flipped, the point moves to the left: the tip at (0, 20) and the slanted sides starting
        // 12 in, at x = 12.
        assertPoints(shown(new SendSignalActionView(send), ArrowHeadNode.class), 12, 0, 0, 20, 12, 40, 100, 40, 100,
                0);
    }

    /** A stereotype «manual» that extends every element, in a profile that the package applies. */
    static org.eclipse.uml2.uml.Stereotype manual(org.eclipse.uml2.uml.Package pkg) {
        // Registers the UML2 resource factories and pathmap locations for use outside Eclipse,
        // without which the metamodel URI below cannot be loaded.
        org.eclipse.uml2.uml.resources.util.UMLResourcesUtil.init(null);
        org.eclipse.uml2.uml.Class element = (org.eclipse.uml2.uml.Class) ((org.eclipse.uml2.uml.Package) org.eclipse.uml2.uml.util.UMLUtil
                .load(new org.eclipse.emf.ecore.resource.impl.ResourceSetImpl(), org.eclipse.emf.common.util.URI
                        .createURI("pathmap://UML_METAMODELS/UML.metamodel.uml"), UMLPackage.Literals.MODEL))
                .getOwnedType("Element");
        org.eclipse.uml2.uml.Profile profile = UML.createProfile();
        // A stereotype can extend only a metaclass that its profile references, here the
        // metamodel's Element.
        profile.createMetaclassReference(element);
        // The false makes the stereotype not abstract, so it can be applied.
        org.eclipse.uml2.uml.Stereotype manual = profile.createOwnedStereotype("manual", false);
        // The false makes the extension not required, so elements carry the stereotype only where
        // it is applied.
        manual.createExtension(element, false);
        // The profile has to be defined before it is applied, or its stereotypes cannot be applied
        // to elements.
        profile.define();
        // Only elements inside this package, or a package nested in it, can then take the
        // stereotype.
        pkg.applyProfile(profile);
        return manual;
    }

    @Test
    void stereotypesAreDrawnOnlyWhereTheViewsLayThemOut() throws Exception {
        // The example project is read by a path relative to the working directory, so the test
        // must run from the project's root.
        net.dalvavo.jomt.jview.ProjectView project = net.dalvavo.jomt.Main.readProject(
                java.nio.file.Paths.get("examples/activity.xml"));
        org.eclipse.uml2.uml.Stereotype manual = manual(project.getModel());
        Activity activity = (Activity) project.getModel().getPackagedElement("Handle order");
        List<Element> stereotyped = new ArrayList<Element>(activity.getNodes());
        stereotyped.addAll(activity.getEdges());
        stereotyped.addAll(activity.getPartitions());
        // The stereotype goes on every node, edge and partition of the activity, so any of them
        // that drew its stereotype outside the laid-out space would leave ink.
        stereotyped.forEach(e -> e.applyStereotype(manual));
        PartLookup view = new PartLookup(project.getDiagrams().get(0));
        // The partition starts at (20, 20): nothing is painted above or left of it.
        assertEquals(0, Painting.of(view, 660, 360).inkIn(0, 0, 19, 19));
    }

    @Test
    void actionsShowTheirStereotypesInTheBandAboveTheirNames() {
        Activity activity = (Activity) UML.createModel().createPackagedElement("a", UMLPackage.Literals.ACTIVITY);
        org.eclipse.uml2.uml.Stereotype manual = manual(activity.getNearestPackage());
        // Each node is made inside the activity, so it sits in the package that has the profile
        // applied.
        Element[] nodes = {activity.createOwnedNode("Act", UMLPackage.Literals.OPAQUE_ACTION),
            activity.createOwnedNode("Send", UMLPackage.Literals.SEND_SIGNAL_ACTION),
            activity.createOwnedNode("Wait", UMLPackage.Literals.ACCEPT_EVENT_ACTION)};
        for (Element node : nodes) {
            node.applyStereotype(manual);
        }
        BaseNodeView[] views = {new ActionView(node(JMODEL.createActionPresentation(), nodes[0], null, 20, 20, 100, 60)),
            new SendSignalActionView(node(JMODEL.createSendSignalActionPresentation(), nodes[1], null, 20, 20, 100, 60)),
            new AcceptEventActionView(node(JMODEL.createAcceptEventActionPresentation(), nodes[2], null, 20, 20, 100, 60))};
        for (BaseNodeView view : views) {
            // The guillemets are written as escapes: the label reads «manual».
            BindingLabelFigure stereotype = label(view, "\u00abmanual\u00bb");
            assertNotNull(stereotype, view.getClass().getSimpleName());
            // The band sits right above the label box, with the same x and width; its height is
            // the header height, and the offset is the label's own height, so the two must agree.
            assertBounds(view.labelBox.getX(), view.labelBox.getY() - stereotype.getHeight(),
                    view.labelBox.getWidth(), ((LabelPresentation) view.getPresentation()).getHeaderHeight(), stereotype);
        }
    }

    @Test
    void anOpaqueActionInImageNotationShowsItsNameUnderItsImage() {
        Activity activity = (Activity) UML.createModel().createPackagedElement("a", UMLPackage.Literals.ACTIVITY);
        org.eclipse.uml2.uml.Stereotype manual = manual(activity.getNearestPackage());
        // The icon comes from the stereotype; the presentation itself holds no image, unlike the
        // anonymous ones in the image test above.
        manual.createIcon("examples/store.png");
        Element pack = activity.createOwnedNode("Pack", UMLPackage.Literals.OPAQUE_ACTION);
        pack.applyStereotype(manual);
        ActionPresentation p = node(JMODEL.createActionPresentation(), pack, null, 20, 20, 100, 80);
        p.setNotation(2);
        BindingLabelFigure name = label(new ActionView(p), "Pack");
        assertNotNull(name);
        // The bottom of the box is 20 + 80 = 100, so the name's top is 100 less the label height.
        assertEquals(100 - p.getLabelHeight(), name.getY());
    }

    @Test
    void anObjectNodeShowsItsStereotypeInTheBandItsNameIsMovedBelow() {
        Activity activity = (Activity) UML.createModel().createPackagedElement("a", UMLPackage.Literals.ACTIVITY);
        Element parcel = activity.createOwnedNode("Parcel", UMLPackage.Literals.CENTRAL_BUFFER_NODE);
        parcel.applyStereotype(manual(activity.getNearestPackage()));
        ObjectNodePresentation p = node(JMODEL.createObjectNodePresentation(), parcel, null, 20, 20, 110, 50);
        ObjectNodeView view = new ObjectNodeView(p);
        // The untyped node shows its name with an empty type after the colon.
        BindingLabelFigure name = label(view, "Parcel : ");
        // The name is pushed down from the top, 20, by the header height, which leaves room for
        // the stereotype band.
        assertEquals(20 + p.getHeaderHeight(), name.getY(), 1e-9);
        // The stereotype band takes the top of the box, with the same x and width as the name.
        assertBounds(name.getX(), 20, name.getWidth(), p.getHeaderHeight(), label(view, "\u00abmanual\u00bb"));
    }

    @Test
    void aCallBehaviorActionAndAPartitionShowTheirStereotypesInTheRowTheirNamesAreMovedBelow() {
        Activity activity = (Activity) UML.createModel().createPackagedElement("a", UMLPackage.Literals.ACTIVITY);
        org.eclipse.uml2.uml.Stereotype manual = manual(activity.getNearestPackage());
        Element deliver = activity.createOwnedNode("Deliver", UMLPackage.Literals.CALL_BEHAVIOR_ACTION);
        Element lane = activity.createPartition("Lane");
        deliver.applyStereotype(manual);
        lane.applyStereotype(manual);
        ActivityPartitionPresentation laneBox = node(JMODEL.createActivityPartitionPresentation(), lane, null, 20,
                20, 300, 200);
        JMODEL.createUMLClassDiagram().addPresentation(laneBox);
        BaseNodeView[] views = {new CallBehaviorActionView(node(JMODEL.createCallBehaviorActionPresentation(),
                deliver, null, 20, 20, 120, 60)), new ActivityPartitionView(laneBox)};
        for (BaseNodeView view : views) {
            // Each view's name label is found by its element's own name.
            BindingLabelFigure name = label(view, ((org.eclipse.uml2.uml.NamedElement) view.getPresentation()
                    .getModelElement()).getName());
            double height = view.getPresentation().getStereotypeHeight();
            // The stereotype sits directly above the name, with the same x and width and the
            // stereotype height as its height.
            assertBounds(name.getX(), name.getY() - height, name.getWidth(), height, label(view, "\u00abmanual\u00bb"));
        }
        // In the partition the name starts at 20, plus the stereotype height, plus 2.
        assertEquals(20 + laneBox.getStereotypeHeight() + 2, label(views[1], "Lane").getY(), 1e-9);
    }

    @Test
    void aHorizontalPartitionDrawsItsStereotypeInTheColumnItsNameIsMovedPast() {
        Activity activity = (Activity) UML.createModel().createPackagedElement("a", UMLPackage.Literals.ACTIVITY);
        Element lane = activity.createPartition("Lane");
        lane.applyStereotype(manual(activity.getNearestPackage()));
        ActivityPartitionPresentation laneBox = node(JMODEL.createActivityPartitionPresentation(), lane, null, 20,
                20, 400, 200);
        laneBox.setHorizontal(true);
        JMODEL.createUMLClassDiagram().addPresentation(laneBox);
        ActivityPartitionView view = new ActivityPartitionView(laneBox);
        // In a horizontal partition the stereotype starts at the partition's left edge, 20.
        assertEquals(20, label(view, "\u00abmanual\u00bb").getX(), 1e-9);
        int column = (int) laneBox.getStereotypeHeight();
        // Ink is looked for in the strip from x 23, as wide as the stereotype height less 3, and
        // from y 40 over 170 rows.
        assertTrue(Painting.of(view, 440, 240).inkIn(23, 40, column - 3, 170) > 0);
    }

    @Test
    void anObjectNodeInNotation2ShowsItsNameAcrossTheTopOfItsBox() {
        ObjectNodePresentation crate = node(JMODEL.createObjectNodePresentation(), UML.createCentralBufferNode(),
                "Crate", 20, 20, 64, 90);
        crate.setNotation(2);
        BindingLabelFigure name = label(new ObjectNodeView(crate), "Crate");
        assertNotNull(name);
        // With notation 2 the name covers the whole width of the box at its top, 64 wide and one
        // label height high.
        assertBounds(20, 20, 64, crate.getLabelHeight(), name);
    }
}
