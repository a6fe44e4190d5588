/*
 * Tests the state machine node views: states, submachine states, final states, pseudostates, and
 * entry and exit points. Each test builds UML elements with the UML factory, binds them to
 * presentations through place, and builds the view for the presentation. It then checks the view's
 * named child fields or its children of an exact class, and rasterises the view through Painting.
 * Unlike the sequence tests, presentations are not added to any diagram, and most elements are not
 * owned by a model. Several tests then change the presentation or the element, and check that the
 * same figures follow.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.EntryPointPresentation;
import net.dalvavo.jmodel.ExitPointPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.StatePresentation;
import net.dalvavo.jmodel.SubmachineStatePresentation;

import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.TransitionKind;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

/**
 * The node views of state machine diagrams, made as the diagram makes them for their
 * presentations, laid out and painted.
 */
class StateNodeViewsTest {

    private static final UMLFactory UML = UMLFactory.eINSTANCE;
    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;

    /**
     * Binds, locates and sizes the presentation, and returns it under its own type. The
     * presentation is not added to any diagram.
     */
    private static <T extends RectPresentation> T place(T presentation, Element element, double x, double y,
            double width, double height) {
        presentation.setModelElement(element);
        presentation.setLocation(new Point2(x, y));
        presentation.setSize(width, height);
        return presentation;
    }

    /**
     * An unowned Activity with only a name. The state views show this name after "entry /", "do
     * /", "exit /" or a trigger.
     */
    private static Activity behavior(String name) {
        Activity activity = UML.createActivity();
        activity.setName(name);
        return activity;
    }

    /** A state "Idle" with entry, do and exit behaviors and one internal transition. */
    private static State busyState() {
        State state = UML.createState();
        state.setName("Idle");
        state.setEntry(behavior("open"));
        state.setDoActivity(behavior("run"));
        state.setExit(behavior("close"));
        // An internal transition whose trigger "tick" and effect "count" show as the fourth action
        // label, "tick / count".
        Transition internal = UML.createTransition();
        internal.setKind(TransitionKind.INTERNAL_LITERAL);
        internal.createTrigger("tick");
        internal.setEffect(behavior("count"));
        internal.setSource(state);
        return state;
    }

    /**
     * Gives a pseudostate of the kind; the name may be null, as for most pseudostates here.
     */
    private static Pseudostate pseudostate(PseudostateKind kind, String name) {
        Pseudostate pseudostate = UML.createPseudostate();
        pseudostate.setKind(kind);
        pseudostate.setName(name);
        return pseudostate;
    }

    /**
     * Compares getClass() exactly, so a child whose class is a subclass of type is not collected.
     */
    private static <T extends ChildFigure> List<T> childrenOf(ChildFigure figure, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (ChildFigure child : figure.getChildren()) {
            if (child.getClass() == type) {
                found.add(type.cast(child));
            }
        }
        return found;
    }

    /**
     * Takes the expected numbers first and the actual Area last, in the order assertEquals
     * expects.
     */
    private static void assertBounds(double x, double y, double width, double height, Area bounds) {
        assertEquals(new Area(x, y, width, height), bounds);
    }

    /**
     * All three channels below 80 separate black strokes and fills from light antialiased edges
     * and coloured pixels.
     */
    private static boolean dark(Painting painting, int x, int y) {
        Color color = painting.at(x, y);
        return color.getRed() < 80 && color.getGreen() < 80 && color.getBlue() < 80;
    }

    @Test
    void aStateShowsItsNameItsActivitiesAndItsInternalTransitions() {
        StatePresentation presentation = place(FACTORY.createStatePresentation(), busyState(), 20, 20, 160, 120);
        StateNodeView view = new StateNodeView(presentation);

        // The body takes the presentation's bounds unchanged.
        assertBounds(20, 20, 160, 120, view.body.getBounds());
        double nameHeight = presentation.getTextHeight("Idle");
        assertEquals("Idle", view.nameLabel.getText());
        // The name is inset 10 on each side and 5 from the top: x = 20 + 10, width = 160 - 20, y =
        // 20 + 5.
        assertBounds(30, 25, 140, nameHeight, view.nameLabel.getBounds());
        // The divider lies 3 under the name, and at least half the corner arc under the top.
        double dividerTop = Math.max(25 + nameHeight + 3, 20 + view.body.getArcHeight() / 2);
        assertEquals(new Point2(20, dividerTop), view.divider.getPoints()[0]);
        assertEquals(new Point2(180, dividerTop), view.divider.getPoints()[1]);

        // Entry, do and exit labels show a prefix but edit only the behaviour's name; the internal
        // transition edits its full text.
        String[] texts = {"entry / open", "do / run", "exit / close", "tick / count"};
        String[] editTexts = {"open", "run", "close", "tick / count"};
        // The labels start 3 below the divider and stack with no gap, each as high as its text.
        double top = dividerTop + 3;
        assertEquals(4, view.actionLabels.size());
        for (int i = 0; i < texts.length; i++) {
            BindingLabelFigure label = view.actionLabels.get(i);
            assertEquals(texts[i], label.getText());
            assertEquals(editTexts[i], label.getEditText());
            assertBounds(30, top, 140, presentation.getTextHeight(texts[i]), label.getBounds());
            top += presentation.getTextHeight(texts[i]);
        }

        Painting painting = Painting.of(view, 220, 160);
        // These pixels are the middles of the top, left and bottom edges.
        assertTrue(painting.inked(100, 20) && painting.inked(20, 80) && painting.inked(100, 140));
        assertTrue(painting.inked(100, (int) dividerTop));
        assertFalse(painting.inked(21, 21), "rounded corner");
        assertTrue(painting.inkIn(30, 25, 140, (int) nameHeight) > 0);
        assertTrue(painting.inkIn(30, (int) dividerTop + 3, 100, (int) (top - dividerTop - 3)) > 0);

        // The same body and label figures follow the move: the first label's x becomes 40 + 10 =
        // 50.
        presentation.setLocation(new Point2(40, 30));
        assertBounds(40, 30, 160, 120, view.body.getBounds());
        assertEquals(50, view.actionLabels.get(0).getX());

        // Hiding the action compartment hides the divider and every action label.
        presentation.setActionCompartmentVisible(false);
        assertFalse(view.divider.isVisible());
        assertFalse(view.actionLabels.get(3).isVisible());
        // This one-pixel row lies 10 above where the stacked labels ended, inside the former label
        // area, and must stay blank.
        assertEquals(0, Painting.of(view, 220, 160).inkIn(50, (int) top + 10 - 20, 120, 1));
    }

    @Test
    void aStereotypedStateShowsItsStereotypeInTheRoomAboveItsName() {
        // The state sits in a region of a state machine in a model, so the state has a nearest
        // package where the stereotype can be applied.
        StateMachine machine = (StateMachine) UML.createModel().createPackagedElement("m",
                org.eclipse.uml2.uml.UMLPackage.Literals.STATE_MACHINE);
        State open = (State) machine.createRegion("r").createSubvertex("Open",
                org.eclipse.uml2.uml.UMLPackage.Literals.STATE);
        // The stereotype comes from ActivityNodeViewsTest.manual, applied through the machine's
        // nearest package.
        open.applyStereotype(ActivityNodeViewsTest.manual(machine.getNearestPackage()));
        StatePresentation p = place(FACTORY.createStatePresentation(), open, 120, 60, 120, 60);
        StateNodeView view = new StateNodeView(p);
        ChildFigure stereotype = view.getChildren().stream().filter(c -> c instanceof BindingLabelFigure
                && "\u00abmanual\u00bb".equals(((BindingLabelFigure) c).getText())).findFirst().get();
        // The stereotype label is inset 10 on each side and 5 from the top: (130, 65), 120 - 20 =
        // 100 wide.
        assertBounds(130, 65, 100, p.getStereotypeHeight(), stereotype.getBounds());
        // The name label starts right under the stereotype label.
        assertEquals(65 + p.getStereotypeHeight(), view.labelFigure.getY(), 1e-9);
        assertTrue(Painting.of(view, 260, 140).inkIn(130, 65, 100, (int) p.getStereotypeHeight()) > 20);
    }

    @Test
    void aStateWithAnImageShowsTheImageWithItsNameUnderneath() throws Exception {
        // The image is written to a temporary PNG file, and the Image element refers to that
        // file's URI.
        java.io.File png = java.io.File.createTempFile("state", ".png");
        javax.imageio.ImageIO.write(NoteAndShapeViewsTest.red(), "png", png);
        org.eclipse.uml2.uml.Image picture = org.eclipse.uml2.uml.UMLFactory.eINSTANCE.createImage();
        picture.setLocation(png.toURI().toString());
        // An anonymous subclass returns the image from getImage.
        StatePresentation pictured = place(new StatePresentation() {
            @Override
            public org.eclipse.uml2.uml.Image getImage() {
                return picture;
            }
        }, busyState(), 20, 20, 50, 60);
        // Notation 2 is set on the presentation before the view is built.
        pictured.setNotation(2);
        StateNodeView view = new StateNodeView(pictured);
        // (40, 40) lies inside the bounds (20, 20) to (70, 80), and must show the image's red.
        assertEquals(java.awt.Color.RED.getRGB(), Painting.of(view, 100, 100).at(40, 40).getRGB());
        // The name label is pushed to the bottom: its y is no higher than the bottom 80 minus the
        // label height, with one pixel of slack.
        assertTrue(view.labelFigure.getY() >= 20 + 60 - pictured.getLabelHeight() - 1);
        png.delete();
    }

    @Test
    void aStateIsHighlightedWithDeferrableTriggersAndGivesTheAreaUnderItsName() {
        State state = UML.createState();
        state.setName("Wait");
        StatePresentation presentation = place(FACTORY.createStatePresentation(), state, 100, 100, 80, 60);
        StateNodeView view = new StateNodeView(presentation);
        assertFalse(view.isHighlighted());
        // With no deferrable triggers, the view has no region separator.
        assertNull(view.regionSeparator);
        // Example of getBounds: y 100, no stereotype, the name's height, then 5 above and 3 below.
        double offset = 5 + presentation.getNameHeight() + 3;
        // With a name height of 14, the offset is 22 and the area is (100, 122, 80, 38).
        assertBounds(100, 100 + offset, 80, 60 - offset, view.getBounds());

        state.getDeferrableTriggers().add(UML.createTrigger());
        // After the trigger is added, setting the label again makes the view read the state anew.
        presentation.setLabel("Wait");
        assertTrue(view.isHighlighted());
        double dividerTop = view.divider.getPoints()[0].y;
        // The region separator covers the state from its top down to the divider.
        assertBounds(100, 100, 80, dividerTop - 100, view.regionSeparator.getBounds());
        Painting painting = Painting.of(view, 200, 200);
        // (140, 100) is the middle of the top edge, drawn in the highlight colour.
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, painting.at(140, 100));

        view.setHighlighted(false);
        view.setSelected(true);
        // Selecting the view selects the body.
        assertTrue(view.body.isSelected());
    }

    @Test
    void aStateWithAHyperlinkShowsTheIconOutsideItsTopRightCorner() {
        State state = UML.createState();
        state.setName("Paid");
        state.createEAnnotation("hyperlink").getDetails().put("http://example.org", "");
        StateNodeView view = new StateNodeView(place(FACTORY.createStatePresentation(), state, 100, 50, 80, 60));
        // The icon's left edge is the state's right edge, 100 + 80 = 180, and its top is 16 above
        // the state's top: 50 - 16 = 34.
        assertBounds(180, 34, 16, 16, childrenOf(view, IconFigure.class).get(0).getBounds());
    }

    @Test
    void aSubmachineStateShowsItsSubmachineAndItsMarkInTheLowerRightCorner() {
        State state = UML.createState();
        state.setName("S");
        state.setEntry(behavior("open"));
        StateMachine machine = UML.createStateMachine();
        machine.setName("M");
        state.setSubmachine(machine);
        SubmachineStatePresentation presentation = place(FACTORY.createSubmachineStatePresentation(), state, 20,
                20, 120, 80);
        SubmachineStateFigure view = new SubmachineStateFigure(presentation);

        // The body takes the presentation's bounds unchanged.
        assertBounds(20, 20, 120, 80, view.bodyFigure.getBounds());
        double nameHeight = presentation.getTextHeight("S");
        assertEquals("S", view.nameLabel.getText());
        // The name is inset 10 on each side and 3 from the top: (30, 23), 120 - 20 = 100 wide.
        assertBounds(30, 23, 100, nameHeight, view.nameLabel.getBounds());
        double nameBottom = 23 + nameHeight + 3;
        assertEquals(nameBottom, view.separatorLines[0].getPoints()[0].y);
        // The submachine label joins the state and machine names, but edits only the machine's
        // name.
        assertEquals("S : M", view.submachineNameLabel.getText());
        assertEquals("M", view.submachineNameLabel.getEditText());
        double submachineHeight = presentation.getTextHeight("S : M");
        // The submachine label starts 3 below the first separator.
        assertBounds(30, nameBottom + 3, 100, submachineHeight, view.submachineNameLabel.getBounds());
        // The second separator is measured from the first: nameBottom + h + 5.
        double secondSeparator = nameBottom + submachineHeight + 5;
        assertEquals(secondSeparator, view.separatorLines[1].getPoints()[0].y);
        assertEquals("entry / open", view.activityLabels.get(0).getText());
        assertEquals("open", view.activityLabels.get(0).getEditText());
        // The first activity label starts 5 below the second separator.
        assertEquals(secondSeparator + 5, view.activityLabels.get(0).getY());

        // The class comment's example: right edge 140 and bottom 100 put the boxes at 95 to 110
        // and 120 to 135, 13 to 5 above the bottom, joined at 9 above it.
        assertBounds(95, 87, 15, 8, view.historyMarkerLeft.getBounds());
        assertBounds(120, 87, 15, 8, view.historyMarkerRight.getBounds());
        // The connector runs from the left box's right edge at x 110 to the right box's left edge
        // at x 120, at y 91.
        assertEquals(new Point2(110, 91), view.historyMarkerConnector.getPoints()[0]);
        assertEquals(new Point2(120, 91), view.historyMarkerConnector.getPoints()[1]);

        Painting painting = Painting.of(view, 160, 120);
        assertTrue(painting.inked(80, 20) && painting.inked(80, (int) nameBottom));
        // These pixels are the middle of the connector, the top of the left box and the bottom of
        // the right box.
        assertTrue(painting.inked(115, 91) && painting.inked(102, 87) && painting.inked(127, 95));
        assertTrue(painting.inkIn(30, (int) nameBottom + 3, 100, (int) submachineHeight) > 0);

        // Removing the submachine and setting the label again drops the submachine label and hides
        // the second separator.
        state.setSubmachine(null);
        presentation.setLabel("S");
        assertNull(view.submachineNameLabel);
        assertFalse(view.separatorLines[1].isVisible());
    }

    @Test
    void theInnerDiscOfAFinalStateIsInsetByASixthOnEverySide() {
        FinalStateFigure figure = new FinalStateFigure(
                place(FACTORY.createFinalStatePresentation(), UML.createFinalState(), 0, 0, 60, 30));
        // setBounds is called on the figure directly, before its child shapes are read.
        figure.setBounds(0, 0, 60, 30);
        List<BodyFigure> shapes = childrenOf(figure, BodyFigure.class);
        assertBounds(0, 0, 60, 30, shapes.get(0).getBounds());
        // A sixth of 60 is 10 and a sixth of 30 is 5, so the inner disc is (10, 5, 40, 20).
        assertBounds(10, 5, 40, 20, shapes.get(1).getBounds());

        FinalStateView view = new FinalStateView(
                place(FACTORY.createFinalStatePresentation(), UML.createFinalState(), 20, 20, 60, 30));
        Painting painting = Painting.of(view, 100, 60);
        // The view spans (20, 20) to (80, 50), with its centre at (50, 35).
        assertTrue(dark(painting, 50, 35), "inner disc");
        assertTrue(dark(painting, 20, 35) && dark(painting, 50, 20), "outer circle");
        // x 25 lies between the outer outline at 20 and the inner disc from 20 + 10 = 30.
        assertFalse(painting.inked(25, 35), "ring between the circles");
        assertFalse(painting.inked(21, 21), "corner of the bounds");
    }

    @Test
    void pseudostatesDrawTheirShapesWithTheCreateTransitionButton() {
        BaseNodeView initial = new InitialStateFigure(place(FACTORY.createInitialStatePresentation(),
                pseudostate(PseudostateKind.INITIAL_LITERAL, null), 20, 20, 20, 20));
        BaseNodeView junction = new JunctionPointFigure(place(FACTORY.createJunctionPointPresentation(),
                pseudostate(PseudostateKind.JUNCTION_LITERAL, null), 60, 20, 20, 20));
        BaseNodeView choice = new PseudoStateView(place(FACTORY.createChoicePresentation(),
                pseudostate(PseudostateKind.CHOICE_LITERAL, null), 100, 20, 20, 20));
        BaseNodeView deep = new DeepHistoryView(place(FACTORY.createDeepHistoryPresentation(),
                pseudostate(PseudostateKind.DEEP_HISTORY_LITERAL, null), 20, 60, 36, 24));
        BaseNodeView shallow = new ShallowHistoryView(place(FACTORY.createShallowHistoryPresentation(),
                pseudostate(PseudostateKind.SHALLOW_HISTORY_LITERAL, null), 80, 60, 30, 30));
        BaseNodeView fork = new JoinStateView(place(FACTORY.createForkPresentation(),
                pseudostate(PseudostateKind.FORK_LITERAL, null), 20, 120, 40, 10));
        BaseNodeView join = new JoinStateView(place(FACTORY.createJoinPresentation(),
                pseudostate(PseudostateKind.JOIN_LITERAL, null), 100, 110, 10, 40));
        // All seven views are added to one plain parent figure, so a single painting covers them
        // all.
        BaseNodeView[] views = {initial, junction, choice, deep, shallow, fork, join};
        ChildFigure diagram = new ChildFigure();
        for (BaseNodeView view : views) {
            diagram.addChild(view);
        }
        Painting painting = Painting.of(diagram, 200, 170);

        // The initial state and junction discs are filled at their centres.
        assertTrue(dark(painting, 30, 30) && dark(painting, 70, 30), "initial and junction discs");
        // These pixels are the diamond's left, top and right corners.
        assertTrue(painting.inked(100, 30) && painting.inked(110, 20) && painting.inked(119, 30));
        // The centre and a point just inside the top-left edge stay blank.
        assertFalse(painting.inked(110, 30) || painting.inked(102, 22), "a hollow diamond");
        // The deep history's H, example width 36 and height 24: verticals at 9 and 16 from 8 to 16.
        assertTrue(painting.inked(29, 72) && painting.inked(36, 72) && painting.inked(32, 72));
        // The star lies right of the H, within x 41 to 47 and y 68 to 72.
        assertTrue(painting.inkIn(41, 68, 7, 5) > 4, "the star");
        // The shallow history's H, example 30 x 30: verticals at 10 and 20 from 10 to 20.
        assertTrue(painting.inked(90, 73) && painting.inked(100, 73) && painting.inked(95, 75));
        // (95, 65) lies above the H's top at y 70, in the empty part of the circle.
        assertFalse(painting.inked(95, 65));
        // These pixels are the centres of the fork bar (20, 120, 40, 10) and the join bar (100,
        // 110, 10, 40).
        assertTrue(dark(painting, 40, 125) && dark(painting, 105, 130), "fork and join bars");

        // The fork and the choice are left out here, because their buttons are placed in other
        // ways.
        for (BaseNodeView view : new BaseNodeView[] {initial, junction, deep, shallow, join}) {
            ActivityNodeBadge tool = view.getTools().get(0);
            RectPresentation presentation = (RectPresentation) ((PresentationModel) view.getModel()).getPresentation();
            assertEquals("SetMode%CreateTransitionMode", tool.getCommand());
            // (a join's button shows only while the pointer is over it)
            view.setPointed(true);
            assertTrue(tool.isVisible(), view.getClass().getSimpleName());
            // The button's left edge is the node's right edge, and the button is centred on it
            // vertically. For the initial state that is (40, 30 - height / 2).
            assertEquals(new Point2(presentation.getRightX(),
                    presentation.getCenterY() - tool.getHeight() / 2), tool.getLocation());
        }
        // A fork wider than tall takes its button under it.
        ActivityNodeBadge forkTool = fork.getTools().get(0);
        // The button is centred under the fork bar: its centre x is 20 + 40 / 2 = 40 and its top
        // is the bar's bottom, 120 + 10 = 130.
        assertEquals(new Point2(40 - forkTool.getWidth() / 2, 130), forkTool.getLocation());
        // The choice places its button by the pointer, which is elsewhere.
        assertTrue(choice.getTools().isEmpty());
    }

    @Test
    void aJoinWithOutgoingTransitionsOffersNoButtonAndFollowsItsPresentation() {
        Pseudostate joinState = pseudostate(PseudostateKind.JOIN_LITERAL, null);
        // setSource gives the join an outgoing transition before its view is built.
        UML.createTransition().setSource(joinState);
        RectPresentation joinPresentation = place(FACTORY.createJoinPresentation(), joinState, 0, 0, 10, 40);
        JoinStateView join = new JoinStateView(joinPresentation);
        assertTrue(join.getTools().isEmpty());
        joinPresentation.setLocation(new Point2(50, 5));
        // The badge follows the new location with the size kept at 10 by 40.
        assertBounds(50, 5, 10, 40, childrenOf(join, BadgeFigure.class).get(0).getBounds());
    }

    @Test
    void entryAndExitPointsSitOnTheBorderWithTheirNameBeside() {
        EntryPointPresentation entry = place(FACTORY.createEntryPointPresentation(),
                pseudostate(PseudostateKind.ENTRY_POINT_LITERAL, "in"), 20, 20, 20, 20);
        // The name label presentation is bound to the same pseudostate and placed 2 right of the
        // point's right edge at x 40.
        entry.setNameLabel(place(FACTORY.createLabelPresentation(), entry.getModelElement(), 42, 22, 30, 16));
        ExitPointPresentation exit = place(FACTORY.createExitPointPresentation(),
                pseudostate(PseudostateKind.EXIT_POINT_LITERAL, "out"), 20, 60, 20, 20);
        exit.setNameLabel(place(FACTORY.createLabelPresentation(), exit.getModelElement(), 42, 62, 30, 16));
        EntryPointView entryView = new EntryPointView(entry);
        ExitPointView exitView = new ExitPointView(exit);

        assertEquals("in", entryView.nameLabel.getText());
        assertBounds(42, 22, 30, 16, entryView.nameLabel.getBounds());
        assertEquals("out", exitView.nameLabel.getText());
        // ExitPointView's example: 20 x 20 and stroke 2 give a radius of 9, the 45 degree end
        // about 6.36 right of and below the centre (30, 70).
        Point2 end = childrenOf(exitView, ArrowFigure.class).get(0).getPoints()[0];
        // cos and sin of 45 degrees are equal, so both offsets are about 6.36, putting the end at
        // about (36.36, 76.36).
        assertEquals(30 + 9 * Math.cos(Math.PI / 4), end.x, 1e-9);
        assertEquals(70 + 9 * Math.sin(Math.PI / 4), end.y, 1e-9);
        // Neither entry nor exit points offer a create-transition button.
        assertTrue(entryView.getTools().isEmpty() && exitView.getTools().isEmpty());

        ChildFigure diagram = new ChildFigure();
        diagram.addChild(entryView);
        diagram.addChild(exitView);
        Painting painting = Painting.of(diagram, 100, 100);
        // These pixels are the left, top and right edges of the entry circle.
        assertTrue(painting.inked(20, 30) && painting.inked(30, 20) && painting.inked(39, 30));
        assertFalse(painting.inked(30, 30) || painting.inked(21, 21), "a hollow circle");
        // (26, 66) is about 5.66 from the exit point's centre along a diagonal, on the cross.
        assertTrue(painting.inked(30, 70) && painting.inked(26, 66), "the cross");
        assertTrue(painting.inkIn(42, 22, 30, 16) > 0 && painting.inkIn(42, 62, 30, 16) > 0);

        entry.setVisible(false);
        // Hiding the entry point's presentation also hides its name label.
        assertFalse(entryView.nameLabel.isVisible());
        // The label figure's model wraps the very name label presentation that was set on the
        // entry point.
        assertSame(entry.getNameLabel(), ((PresentationModel) entryView.nameLabel.getModel()).getPresentation());
    }
}
