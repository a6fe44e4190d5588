/*
 * Tests InstanceSpecificationNode, the view built from an instance specification presentation.
 * Most tests use alice(), an instance of a class Customer in a package that JUnit creates anew for
 * each test method. They check positions, which follow from the presentation's location, size,
 * line, title and stereotype heights, and the painted pixels, probed through Painting. They also
 * check which slot labels show and are editable, and how icon and image notations change the
 * figure. Several tests change the presentation or the model after the view is built and read the
 * view again, so the view has to follow those changes.
 */
package app.diagram.view;

import static app.diagram.view.UseCaseViewsTest.all;
import static app.diagram.view.UseCaseViewsTest.assertArea;
import static app.diagram.view.UseCaseViewsTest.label;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.InstanceSpecificationPresentation;
import net.dalvavo.jmodel.JmodelFactory;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.Test;

/**
 * The view of an instance specification in an object diagram: the box with the underlined
 * "name : Classifier", the slots under a separator, and the create-link tool button.
 */
class InstanceSpecificationViewsTest {

    /**
     * Field initialisers run for each test instance, and JUnit Jupiter makes one instance per test
     * method by default, so every test starts from an empty package.
     */
    private final Package pkg = UMLFactory.eINSTANCE.createPackage();
    /**
     * Every slot made by slot() takes one of this class's attributes as its defining feature,
     * creating the attribute when needed.
     */
    private final org.eclipse.uml2.uml.Class customer = pkg.createOwnedClass("Customer", false);

    /**
     * alice : Customer with the slots name = "Alice" and age = 42, and a slot for each further
     * attribute without a value.
     */
    private InstanceSpecificationPresentation alice(double x, double y, String... emptySlots) {
        // Each call adds another instance named "alice" to the package. slot() reuses attributes
        // of the same name, so calling it twice in one test does not double Customer's attributes.
        InstanceSpecification alice = (InstanceSpecification) pkg.createPackagedElement("alice",
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        alice.getClassifiers().add(customer);
        Slot name = slot(alice, "name");
        ((LiteralString) name.createValue(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("Alice");
        Slot age = slot(alice, "age");
        ((LiteralInteger) age.createValue(null, null, UMLPackage.Literals.LITERAL_INTEGER)).setValue(42);
        // These slots get no value, which the empty-slot tests rely on.
        for (String empty : emptySlots) {
            slot(alice, empty);
        }
        InstanceSpecificationPresentation p = JmodelFactory.INSTANCE.createInstanceSpecificationPresentation();
        p.setModelElement(alice);
        p.setLocation(new Point2(x, y));
        // The layout numbers the tests expect follow from this size and the given location; for
        // example, the box from x 20 spans to 160.
        p.setSize(140, 90);
        return p;
    }

    private Slot slot(InstanceSpecification instance, String attribute) {
        // The attribute is looked up by name first, so repeated slots for the same attribute share
        // one Property.
        Property property = customer.getOwnedAttribute(attribute, null);
        if (property == null) {
            property = customer.createOwnedAttribute(attribute, null);
        }
        Slot slot = instance.createSlot();
        slot.setDefiningFeature(property);
        return slot;
    }

    /**
     * The ascent is measured on a 1 by 1 image's graphics, which is disposed straight after, and
     * gives the baseline offset used to find the underline.
     */
    private static int ascent(java.awt.Font font) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        int ascent = g.getFontMetrics(font).getAscent();
        g.dispose();
        return ascent;
    }

    @Test
    void instanceIsABoxWithItsUnderlinedNameAndClassifierOverItsSlots() {
        InstanceSpecificationPresentation p = alice(20, 30);
        InstanceSpecificationNode view = new InstanceSpecificationNode(p);
        double line = p.getLineHeight();

        assertArea(20, 30, 140, 90, all(view, BadgeFigure.class).get(0).getBounds());
        // The name is 10 in from the sides and 4 under the top.
        assertEquals("alice : Customer", view.nameFigure.getText());
        assertEquals("alice", view.nameFigure.getEditText());
        assertTrue(view.nameFigure.isUnderlined());
        // The name takes the box width less 10 on each side, so 140 gives 120, and it starts at 30
        // + 4 = 34.
        assertArea(30, 34, 120, line, view.nameFigure.getBounds());
        // The separator is at y + 8 + the name area, the slots 4 under it, one a line.
        double separator = 30 + 8 + line;
        Point2[] points = all(view, ArrowFigure.class).get(0).getPoints();
        assertEquals(new Point2(20, separator), points[0]);
        // The separator runs across the whole box width, from x 20 to 20 + 140 = 160.
        assertEquals(new Point2(160, separator), points[1]);
        assertArea(30, separator + 4, 120, line, label(view, "name = Alice").getBounds());
        assertArea(30, separator + 4 + line, 120, line, label(view, "age = 42").getBounds());

        Painting painting = Painting.of(view, 200, 150);
        // The probes straddle the box edges at x 20 and x 160 and its bottom at y 30 + 90 = 120.
        assertTrue(painting.inkIn(19, 100, 2, 1) > 0, "the box's left side");
        assertTrue(painting.inkIn(159, 100, 2, 1) > 0, "its right side");
        assertTrue(painting.inkIn(90, 119, 1, 2) > 0, "its bottom");
        assertTrue(painting.inkIn(90, (int) separator - 1, 1, 3) > 0, "the separator");
        // The underline is drawn one pixel below the baseline, and the baseline lies at the name's
        // top, 34, plus the font's ascent.
        int underline = 34 + ascent(p.getFont()) + 1;
        assertTrue(painting.inkIn(30, underline, 120, 1) > 60, "the underline");
        assertTrue(painting.inkIn(30, (int) (separator + 4), 60, (int) line) > 20, "the first slot");
        assertTrue(painting.inkIn(30, (int) (separator + 4 + line), 60, (int) line) > 20, "the second slot");
    }

    @Test
    void theTitlePushesTheNameAndTheSeparatorDown() {
        InstanceSpecificationPresentation p = alice(20, 30);
        InstanceSpecificationNode view = new InstanceSpecificationNode(p);
        // The title is set after the view exists, and both the name and the separator move down by
        // the title height.
        p.setTitle("Title");
        p.setTitleVisible(true);
        assertEquals(34 + p.getTitleHeight(), view.nameFigure.getY(), 0.01);
        assertEquals(30 + 8 + p.getLineHeight() + p.getTitleHeight(),
                all(view, ArrowFigure.class).get(0).getPoints()[0].y, 0.01);
    }

    @Test
    void theStereotypesFillTheRowThatPushesTheNameDown() {
        InstanceSpecificationPresentation p = alice(20, 30);
        ((InstanceSpecification) p.getModelElement()).applyStereotype(ActivityNodeViewsTest.manual(pkg));
        InstanceSpecificationNode view = new InstanceSpecificationNode(p);
        double row = p.getStereotypeHeight();
        // The stereotype row takes the place where the name would start, at y 34, and pushes the
        // name down by the row's height.
        assertEquals(34 + row, view.nameFigure.getY(), 0.01);
        assertArea(30, 34, 120, row, label(view, "\u00abmanual\u00bb").getBounds());
    }

    @Test
    void theStereotypesOfTheBoxAreGoneOnceTheInstanceTurnsToIconNotation() {
        InstanceSpecificationPresentation p = alice(20, 20);
        ((InstanceSpecification) p.getModelElement()).getClassifiers().set(0,
                (org.eclipse.uml2.uml.Interface) pkg.createPackagedElement("Payable", UMLPackage.Literals.INTERFACE));
        p.getModelElement().applyStereotype(ActivityNodeViewsTest.manual(pkg));
        // The presentation is placed in a class diagram before its view is built.
        JmodelFactory.INSTANCE.createUMLClassDiagram().addPresentation(p);
        InstanceSpecificationNode view = new InstanceSpecificationNode(p);
        // Switching notation after the view is built hides the stereotype label.
        p.setNotation(1);
        assertFalse(label(view, "\u00abmanual\u00bb").isVisible());
    }

    @Test
    void slotsWithoutValueAreLeftOutUnlessEmptySlotsAreShown() {
        InstanceSpecificationPresentation p = alice(20, 30, "email", "phone");
        InstanceSpecificationNode view = new InstanceSpecificationNode(p);
        double firstSlot = 30 + 8 + p.getLineHeight() + 4;
        // With empty slots hidden, "age = 42" follows right after the name slot, one line below
        // the first slot.
        assertEquals(firstSlot + p.getLineHeight(), label(view, "age = 42").getY(), 0.01);
        // One BindingLabelFigure is the name, so this leaves four slot labels: name, age, email
        // and phone. Only the two slots with values plus the name are visible.
        assertEquals(4, all(view, BindingLabelFigure.class).size() - 1, "four slot labels besides the name");
        long shown = all(view, BindingLabelFigure.class).stream().filter(ChildFigure::isVisible).count();
        assertEquals(3, shown, "the name and the two slots with values");

        p.setEmptySlotVisible(true);
        assertTrue(label(view, "email = ").isVisible());
        // Once shown, the empty slots take the third and fourth lines after the first slot.
        assertEquals(firstSlot + 2 * p.getLineHeight(), label(view, "email = ").getY(), 0.01);
        assertEquals(firstSlot + 3 * p.getLineHeight(), label(view, "phone = ").getY(), 0.01);

        // Without the slot area neither the separator nor any slot shows.
        p.setSlotAreaVisible(false);
        // Hiding the slot area also makes its slot labels unselectable, while the name stays
        // visible.
        assertFalse(all(view, ArrowFigure.class).get(0).isVisible());
        assertFalse(label(view, "name = Alice").isVisible());
        assertFalse(label(view, "email = ").isSelectable());
        assertTrue(view.nameFigure.isVisible());
    }

    @Test
    void theBoxOfAnActiveClassTakesShapeType3AndALockedInstanceIsNotEdited() {
        InstanceSpecificationPresentation p = alice(20, 30);
        InstanceSpecificationNode view = new InstanceSpecificationNode(p);
        BadgeFigure box = all(view, BadgeFigure.class).get(0);
        // Both changes are made before the shape type is read again, so this test does not
        // separate the effect of the active class from that of the lock.
        assertEquals(2, box.getShapeType());
        assertTrue(view.nameFigure.isEditable());
        assertTrue(label(view, "age = 42").isEditable());

        customer.setIsActive(true);
        p.setLocked(true);
        assertEquals(3, box.getShapeType());
        assertFalse(view.nameFigure.isEditable());
        assertFalse(label(view, "age = 42").isEditable());
    }

    @Test
    void anInstanceOfAnActorInIconNotationShowsTheFigureWithItsNameUnderneath() {
        Actor user = (Actor) pkg.createPackagedElement("User", UMLPackage.Literals.ACTOR);
        InstanceSpecification bob = (InstanceSpecification) pkg.createPackagedElement("bob",
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        bob.getClassifiers().add(user);
        InstanceSpecificationPresentation p = JmodelFactory.INSTANCE.createInstanceSpecificationPresentation();
        p.setModelElement(bob);
        p.setLocation(new Point2(20, 20));
        // The actor instance is 60 by 90 at (20, 20); the name is expected below y 90, under the
        // painted stick figure.
        p.setSize(60, 90);
        p.setNotation(1);
        JmodelFactory.INSTANCE.createUMLClassDiagram().addPresentation(p);

        InstanceSpecificationNode view = new InstanceSpecificationNode(p);

        assertEquals("bob : User", view.nameFigure.getText());
        assertTrue(view.nameFigure.getBounds().y > 90, "the name sits under the figure");
        assertTrue(Painting.of(view, 120, 140).inkIn(20, 20, 60, 70) > 0, "the stick figure");
    }

    @Test
    void anInstanceOfAnInterfaceInIconNotationIsABallThatLeavesRoomForItsName() {
        InstanceSpecificationPresentation p = alice(20, 20);
        ((InstanceSpecification) p.getModelElement()).getClassifiers().set(0,
                (org.eclipse.uml2.uml.Interface) pkg.createPackagedElement("Payable", UMLPackage.Literals.INTERFACE));
        p.setNotation(1);
        JmodelFactory.INSTANCE.createUMLClassDiagram().addPresentation(p);
        ChildFigure ball = all(new InstanceSpecificationNode(p), InterfaceIconView.class).get(0).getChildren().get(0);
        // In a 140 by 90 box at notation 1, the interface ball is 20 wide and 35 less one line
        // height tall.
        assertEquals(20, ball.getBounds().width, 1e-9);
        assertEquals(35 - p.getLineHeight(), ball.getBounds().height, 1e-9);
    }

    @Test
    void anInstanceInImageNotationShowsThePictureOfItsImageSourceOrOfItsStereotypeIcon() throws Exception {
        // One temporary red PNG serves both as the presentation's image source and as the
        // stereotype's icon, so both cases must paint the same colour.
        java.io.File png = java.io.File.createTempFile("instance", ".png");
        javax.imageio.ImageIO.write(NoteAndShapeViewsTest.red(), "png", png);
        InstanceSpecificationPresentation sourced = alice(20, 30);
        sourced.setImageSource(png.getPath());
        org.eclipse.uml2.uml.Stereotype manual = ActivityNodeViewsTest.manual(pkg);
        manual.createIcon(png.getPath());
        InstanceSpecificationPresentation iconed = alice(20, 30);
        iconed.getModelElement().applyStereotype(manual);
        for (InstanceSpecificationPresentation p : new InstanceSpecificationPresentation[] {sourced, iconed}) {
            p.setNotation(2);
            // The picture, 48 wide at the least, is centred at the top.
            assertEquals(java.awt.Color.RED.getRGB(), Painting.of(new InstanceSpecificationNode(p), 200, 150)
                    .at(90, 40).getRGB());
        }
        // The temporary file is removed once both notations have been checked.
        png.delete();
    }

    @Test
    void anInstanceOfAClassWhoseStereotypeHasAnIconIsABoxInIconNotation() throws Exception {
        // The project is read from a path relative to the working directory, so the test must run
        // from the project root.
        net.dalvavo.jomt.jview.ProjectView shop = net.dalvavo.jomt.Main.readProject(java.nio.file.Paths.get(
                "examples/shop.xml"));
        InstanceSpecification north = (InstanceSpecification) shop.getModel().createPackagedElement("north",
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        // Warehouse is taken from the example project, not built here.
        north.getClassifiers().add((org.eclipse.uml2.uml.Classifier) shop.getModel().getOwnedType("Warehouse"));
        InstanceSpecificationPresentation p = JmodelFactory.INSTANCE.createInstanceSpecificationPresentation();
        p.setModelElement(north);
        p.setLocation(new Point2(20, 20));
        p.setSize(140, 60);
        p.setNotation(1);
        shop.getDiagrams().get(0).addPresentation(p);

        InstanceSpecificationNode view = new InstanceSpecificationNode(p);

        assertEquals("north : Warehouse", view.nameFigure.getText());
        // Despite notation 1 the name sits within the first label height of the box top, the box
        // layout rather than a name under an icon.
        assertTrue(view.nameFigure.getBounds().y < 20 + p.getLabelHeight(), "the name at the top of the box");
    }

    @Test
    void anInstanceWithoutAClassifierListsNoSlots() {
        // The instance gets no classifier, though slot() still adds a "name" attribute to Customer
        // as the slot's defining feature.
        InstanceSpecification loose = (InstanceSpecification) pkg.createPackagedElement("loose",
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        ((LiteralString) slot(loose, "name").createValue(null, null, UMLPackage.Literals.LITERAL_STRING))
                .setValue("Alice");
        InstanceSpecificationPresentation p = JmodelFactory.INSTANCE.createInstanceSpecificationPresentation();
        p.setModelElement(loose);
        p.setSize(140, 90);

        InstanceSpecificationNode view = new InstanceSpecificationNode(p);

        // With no classifier, the name shows without a " : Classifier" part, and no "name = Alice"
        // slot label is built.
        assertEquals("loose", view.nameFigure.getText());
        assertTrue(all(view, BindingLabelFigure.class).stream().noneMatch(l -> "name = Alice".equals(l.getText())));
    }
}
