/*
 * Checks the views of a composite structure: parts drawn inside Car, connectors with role and
 * multiplicity labels, and ports on Car's border. Every test starts from a new package holding Car
 * and Wheel and from Car's presentation at (10, 10), 240 x 160. The part helper adds composite
 * Wheel attributes to Car, and the port helper adds Car's ports. Both parent their presentations
 * to carShape. Assertions read texts, subtitles, alignment, bounds, visibility and depth from the
 * view's children and check painted pixels through Painting.
 */
package app.diagram.view;

import static app.diagram.view.UseCaseViewsTest.assertArea;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PartPresentation;
import net.dalvavo.jmodel.PortPresentation;

import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Port;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

/**
 * The views of a composite structure: a part inside its structured classifier, with its name, type
 * and multiplicity, and a port on the classifier's border with its name and its create-connector
 * tool button.
 */
class CompositeStructureViewsTest {

    /**
     * Shared factory for all presentations here.
     */
    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;
    private final Package pkg = UMLFactory.eINSTANCE.createPackage();
    private final org.eclipse.uml2.uml.Class car = pkg.createOwnedClass("Car", false);
    private final org.eclipse.uml2.uml.Class wheel = pkg.createOwnedClass("Wheel", false);
    /** Car drawn at (10, 10), 240 x 160: its right border is at x 250. */
    private final ClassifierPresentation carShape = FACTORY.createClassifierPresentation();

    /**
     * Runs for every test, since JUnit 5 creates a new instance per test method.
     */
    CompositeStructureViewsTest() {
        carShape.setModelElement(car);
        carShape.setLocation(new Point2(10, 10));
        carShape.setSize(240, 160);
    }

    /**
     * Adds to Car a composite attribute of type Wheel with the given multiplicity, where an upper
     * of -1 shows as "*". It draws the attribute at (x, y), 120 x 60, as a child of carShape. For
     * example, (40, 60) spans x 40 to 160 and y 60 to 120, inside Car's x 10 to 250 and y 10 to
     * 170.
     */
    private PartPresentation part(String name, int lower, int upper, double x, double y) {
        Property property = car.createOwnedAttribute(name, wheel, lower, upper);
        property.setAggregation(AggregationKind.COMPOSITE_LITERAL);
        PartPresentation p = FACTORY.createPartPresentation();
        p.setModelElement(property);
        p.setParent(carShape);
        p.setLocation(new Point2(x, y));
        p.setSize(120, 60);
        return p;
    }

    /**
     * The port power straddling Car's right border, its name label above its right.
     */
    private PortPresentation port(String name) {
        // The port is created with a null type. Its 16-wide body at x 242 to 258 straddles Car's
        // right border at 250.
        Port port = car.createOwnedPort(name, null);
        PortPresentation p = FACTORY.createPortPresentation();
        p.setModelElement(port);
        p.setParent(carShape);
        p.setLocation(new Point2(242, 60));
        p.setSize(16, 16);
        LabelPresentation label = FACTORY.createLabelPresentation();
        label.setLocation(new Point2(262, 42));
        label.setSize(40, 16);
        p.setNameLabel(label);
        return p;
    }

    @Test
    void partShowsItsNameTypeAndMultiplicityInsideItsClassifier() {
        PartPresentation p = part("front", 2, 2, 40, 60);
        PartFigure view = new PartFigure(p);

        assertTrue(carShape.getBounds().contains(p.getBounds()));
        assertArea(40, 60, 120, 60, view.getPropertyNode().getBounds());
        assertEquals("front : Wheel", view.nameLabel.getText());
        // A 2..2 multiplicity is shown as "[2]"; later tests show 1..1 as empty and 0..-1 as
        // "[0..*]".
        assertEquals("[2]", view.nameLabel.getSubtitle());
        assertTrue(view.nameLabel.isUnderlined());
        // 10 in from each side; without a header, centred: 60 + 60 / 2 - 15 / 2 = 82.5.
        assertArea(50, 82.5, 100, 15, view.nameLabel.getBounds());

        Painting painting = Painting.of(view, 200, 150);
        // Ink at x 39 to 40 and 159 to 160 on row 90 marks the part's left and right edges.
        assertTrue(painting.inkIn(39, 90, 2, 1) > 0 && painting.inkIn(159, 90, 2, 1) > 0, "the part's sides");
        assertTrue(painting.inkIn(50, 82, 100, 15) > 40, "front : Wheel");
        // The band from y 99 to 114 just under the name holds no ink, so the subtitle shares the
        // name's line.
        assertEquals(0, painting.inkIn(50, 99, 100, 16), "[2] after the name on its line, nothing under it");
        assertFalse(painting.inked(45, 65), "inside the part, off its text");
    }

    @Test
    void aConnectorShowsItsRoleTextsAndItsWholeLabel() {
        // An association of Wheel with itself, ends left and right, each 1..1, serves as the
        // connector's type.
        Association axle = wheel.createAssociation(true, AggregationKind.NONE_LITERAL, "left", 1, 1, wheel, true,
                AggregationKind.NONE_LITERAL, "right", 1, 1);
        Connector connector = car.createOwnedConnector("feed");
        connector.setType(axle);
        connector.createEnd().setRole(car.createOwnedAttribute("front", wheel));
        connector.createEnd().setRole(car.createOwnedAttribute("rear", wheel));
        ConnectorPresentation line = FACTORY.createConnectorPresentation();
        line.setModelElement(connector);
        // The presentation's label text is what the name label shows.
        line.setLabel("feed / water");
        line.setPoints(Arrays.asList(new Point2(20, 50), new Point2(220, 50)));
        line.setNameLabel(PartLookupTest.label(90, 30, null));
        line.getNameLabel().setModelElement(connector);
        // The role labels are given texts "in" and "out", and the view shows these rather than the
        // role names front and rear.
        PartLookupTest.label(line.getRoleLabels().get(0), 30, 32, "in");
        PartLookupTest.label(line.getRoleLabels().get(1), 180, 32, "out");
        PartLookupTest.label(line.getMultiplicityLabels().get(0), 30, 52, "1");
        PartLookupTest.label(line.getMultiplicityLabels().get(1), 180, 52, "1");
        ConnectorView view = new ConnectorView(line);

        assertEquals("feed / water", view.nameLabel.getText());
        assertEquals("in", view.startRoleLabel.getText());
        assertEquals("out", view.endRoleLabel.getText());
    }

    @Test
    void theRoleAndMultiplicityLabelsThatTheFactoryMakesForAConnectorShowItsEnds() {
        // Here no label texts are set, so the view derives them from the ends. The front end's
        // lower 1 and upper -1 give "1..*", and the rear end, with no bounds set, gives an empty
        // multiplicity text.
        Connector connector = car.createOwnedConnector("feed");
        connector.setType(wheel.createAssociation(true, AggregationKind.NONE_LITERAL, "left", 1, 1, wheel, true,
                AggregationKind.NONE_LITERAL, "right", 1, 1));
        ConnectorEnd front = connector.createEnd();
        front.setRole(car.createOwnedAttribute("front", wheel));
        front.setLower(1);
        front.setUpper(-1);
        connector.createEnd().setRole(car.createOwnedAttribute("rear", wheel));
        ConnectorPresentation line = FACTORY.createConnectorPresentation();
        line.setModelElement(connector);
        line.setPoints(Arrays.asList(new Point2(20, 50), new Point2(220, 50)));
        ConnectorView view = new ConnectorView(line);

        assertEquals("front 1..*", view.startRoleLabel.getText() + " " + view.startMultiplicityLabel.getText());
        assertEquals("rear ", view.endRoleLabel.getText() + " " + view.endMultiplicityLabel.getText());
    }

    @Test
    void portSitsOnItsOwnersBorderWithItsNameBeside() {
        PortPresentation p = port("power");
        PortView view = new PortView(p);

        BadgeFigure body = view.body;
        assertArea(242, 60, 16, 16, body.getBounds());
        // 242 < 250 < 258: the body straddles Car's right border.
        assertTrue(body.getX() < carShape.getRightX() && carShape.getRightX() < body.getX() + body.getWidth());
        assertEquals("power", view.label.getText());
        assertTrue(view.label.isVisible());
        assertArea(262, 42, 40, 16, view.label.getBounds());

        Painting painting = Painting.of(view, 320, 100);
        // Row 68 is the port's mid-height (60 + 8). Its sides at x 241 to 242 and 257 to 258 are
        // inked and the middle at 250 is not.
        assertTrue(painting.inkIn(241, 68, 2, 1) > 0 && painting.inkIn(257, 68, 2, 1) > 0, "the port's sides");
        assertFalse(painting.inked(250, 68), "its inside");
        assertTrue(painting.inkIn(262, 42, 40, 16) > 20, "power");
    }

    @Test
    void portWithoutNameHidesItsLabelAndHighlightingDrawsTheBodyInTheHighlightColour() {
        PortPresentation p = port("");
        PortView view = new PortView(p);
        // An empty name hides the label and leaves it inactive.
        assertFalse(view.label.isVisible());
        assertFalse(view.label.isActive());

        view.setHighlighted(true);
        Painting painting = Painting.of(view, 320, 100);
        // (242, 68) lies on the port's left side, which takes the highlight colour.
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, painting.at(242, 68));

        p.setDepth(10);
        // With the presentation at depth 10, the body is at 9 and the label at 8.
        assertEquals(9, view.body.getDepth());
        assertEquals(8, view.label.getDepth());
    }

    @Test
    void theLabelIsCentredWithoutNestedPartsAndPinned10UnderTheTopWithThem() {
        PartPresentation p = part("front", 1, 1, 40, 60);
        PartFigure view = new PartFigure(p);
        // A 1..1 multiplicity gives an empty subtitle.
        assertEquals("", view.nameLabel.getSubtitle());
        assertEquals(82.5, view.nameLabel.getY(), 0.01);
        assertFalse(view.isChildPartsShown());

        // Nesting hub under the part and growing the part to 120 x 80 switches the name from
        // centred to 10 under the top: 60 + 10 = 70.
        PartPresentation hub = FACTORY.createPartPresentation();
        hub.setModelElement(wheel.createOwnedAttribute("hub", null));
        hub.setLocation(new Point2(60, 90));
        hub.setSize(40, 20);
        hub.setParent(p);
        p.setSize(120, 80);
        assertEquals(70, view.nameLabel.getY(), 0.01);
        assertTrue(view.isChildPartsShown());
        // The child area starts 25 under the header (none) and the name.
        Area area = view.getChildArea();
        // For example, y is 60 + 25 + name height and the height is 80 − 25 − name height.
        assertEquals(60 + 25 + p.getNameHeight(), area.y, 0.01);
        assertEquals(80 - 25 - p.getNameHeight(), area.height, 0.01);
    }

    @Test
    void aSeveralLineLabelAlignsLeftAndTheUnderlineCanBeSuppressed() {
        PartPresentation p = part("front", 0, -1, 40, 60);
        PartFigure view = new PartFigure(p);
        assertEquals("[0..*]", view.nameLabel.getSubtitle());
        assertEquals(BindingLabelFigure.ALIGN_CENTER, view.nameLabel.getAlignment());

        // A newline splits the label into two lines, which aligns it left and makes it two line
        // heights tall.
        p.setLabel("front\n: Wheel");
        assertEquals(BindingLabelFigure.ALIGN_LEFT, view.nameLabel.getAlignment());
        assertEquals(2 * p.getLineHeight(), view.nameLabel.getHeight(), 0.01);

        // Suppressing the underline removes it even though a part's name is otherwise underlined.
        p.setUnderlineSuppressed(true);
        assertFalse(view.nameLabel.isUnderlined());
    }

    @Test
    void anActorPartDrawnAsItsIconHasNoChildPartsToShow() {
        PartPresentation p = part("driver", 1, 1, 40, 60);
        ((Property) p.getModelElement()).setType(pkg.createOwnedType("Driver", org.eclipse.uml2.uml.UMLPackage.Literals.ACTOR));
        // Notation 1 draws the Actor-typed part as its icon, so a request to show child parts has
        // no effect.
        p.setNotation(1);
        PartFigure view = new PartFigure(p);
        view.setChildPartsShown(true);
        assertFalse(view.isChildPartsShown());
    }
}
