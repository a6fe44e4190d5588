/*
 * Builds class-diagram node views directly from presentations over an in-memory UML model. It then
 * checks their child figures' bounds and text, their pixels through Painting, and their layout
 * after the presentation changes. Helpers place a presentation, collect the children of one figure
 * kind, find a visible label by its text, compare bounds within 1e-6, and list the y values of
 * separator lines. Most tests need no window: the in-place editing test opens an AssistFixture,
 * and two tests read examples/shop.xml from the working directory.
 */
package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.names;
import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.popupList;
import static app.diagram.view.AssistFixture.type;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.JTextComponent;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.AssociationClassAnchorPresentation;
import net.dalvavo.jmodel.AssociationClassPresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.ClassifierPresentationUtil;
import net.dalvavo.jmodel.DataTypePresentation;
import net.dalvavo.jmodel.EnumerationPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.ModelPresentation;
import net.dalvavo.jmodel.PackagePresentation;
import net.dalvavo.jmodel.PrimitiveTypePresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jmodel.UsagePresentation;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.AssociationClass;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.VisibilityKind;
import org.junit.jupiter.api.Test;

/**
 * The node views of class diagrams: classifier boxes with their compartments, the icon
 * notations, packages and models.
 */
class ClassDiagramViewsTest {

    private static final JmodelFactory F = JmodelFactory.INSTANCE;

    /**
     * A new model for each test instance, shared by all presentations a test builds.
     */
    private final Model model = UMLFactory.eINSTANCE.createModel();
    /**
     * Owned by the model and used as the type of attributes and operations, so member labels end
     * in ": String".
     */
    private final PrimitiveType string = model.createOwnedPrimitiveType("String");

    /**
     * Sets element, location and size, and returns the presentation so a test can create and place
     * it in one expression. The element may be null, as for a plain rectangle.
     */
    static <T extends RectPresentation> T place(T p, Element element, double x, double y, double w, double h) {
        p.setModelElement(element);
        p.setLocation(new Point2(x, y));
        p.setSize(w, h);
        return p;
    }

    /**
     * Searches direct children only, in child order; deeper figures need a second call, as the
     * socket tests make.
     */
    static <T extends ChildFigure> List<T> figures(ChildFigure view, java.lang.Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (ChildFigure f : view.getChildren()) {
            if (kind.isInstance(f)) {
                found.add(kind.cast(f));
            }
        }
        return found;
    }

    /**
     * Returns the first visible label with exactly this text; hidden labels with the same text are
     * skipped, and no match fails the test.
     */
    static BindingLabelFigure label(ChildFigure view, String text) {
        for (BindingLabelFigure l : figures(view, BindingLabelFigure.class)) {
            if (l.isVisible() && text.equals(l.getText())) {
                return l;
            }
        }
        throw new AssertionError("no label " + text);
    }

    /**
     * The tolerance absorbs floating-point layout arithmetic; the message shows the actual bounds.
     */
    static void assertBounds(double x, double y, double w, double h, ChildFigure f) {
        Area b = f.getBounds();
        String message = "bounds " + b;
        assertEquals(x, b.x, 1e-6, message);
        assertEquals(y, b.y, 1e-6, message);
        assertEquals(w, b.width, 1e-6, message);
        assertEquals(h, b.height, 1e-6, message);
    }

    /** The visible separators, by their y. */
    static List<Double> separatorYs(ChildFigure view) {
        List<Double> ys = new ArrayList<Double>();
        // Separators are the ArrowFigure children, and each one's y is taken from its first point,
        // which suits horizontal lines.
        for (ArrowFigure a : figures(view, ArrowFigure.class)) {
            if (a.isVisible()) {
                ys.add(a.getPoints()[0].y);
            }
        }
        // Sorted ascending, so the result does not depend on child order.
        ys.sort(null);
        return ys;
    }

    @Test
    void aClassBoxShowsItsNameAttributesAndOperationsAndFollowsItsPresentation() {
        Class customer = model.createOwnedClass("Customer", false);
        customer.createOwnedAttribute("name", string).setVisibility(VisibilityKind.PRIVATE_LITERAL);
        // With null parameter names and types, the operation reads "count()" followed by its
        // return type.
        Operation count = customer.createOwnedOperation("count", null, null, string);
        // Static members are drawn underlined, which the operation label checks below.
        count.setIsStatic(true);
        ClassifierPresentation p = place(F.createClassifierPresentation(), customer, 20, 20, 160, 100);
        ClassifierNodeView view = new ClassifierNodeView(p);

        double nameHeight = p.getNameHeight();
        // Trace: box top 20, padding 4, the name's height, padding 4; this gives the separator
        // under the name compartment.
        double attributeLine = 20 + 4 + nameHeight + 4;
        double attributeHeight = p.getMemberHeight(customer.getOwnedAttributes().get(0));
        // The second separator is 8 lower plus one attribute line: the attribute compartment has
        // padding 4 above and 4 below its single line.
        assertEquals(Arrays.asList(attributeLine, attributeLine + 8 + attributeHeight), separatorYs(view));
        BindingLabelFigure name = label(view, "Customer");
        // x 30 and width 140 leave 10 on each side inside the 160-wide box at x 20; y 24 is the
        // top plus 4.
        assertBounds(30, 24, 140, nameHeight, name);
        BindingLabelFigure attribute = label(view, "- name : String");
        // An automatically sized box makes its member labels as wide as the widest.
        assertBounds(30, attributeLine + 4, p.getAttributesWidth(), attributeHeight, attribute);
        // The edit text leaves out the visibility mark that the label shows.
        assertEquals("name : String", attribute.getEditText());
        BindingLabelFigure operation = label(view, "+ count() : String");
        assertEquals(attributeLine + 8 + attributeHeight + 4, operation.getY());
        assertTrue(operation.isUnderlined());
        assertFalse(attribute.isUnderlined());

        Painting image = Painting.of(view, 200, 140);
        // Ink on the left, right and bottom edges of the box.
        assertTrue(image.inked(20, 70) && image.inked(180, 70) && image.inked(100, 120));
        assertTrue(image.inked(150, (int) attributeLine));
        assertTrue(image.inkIn(30, 24, 140, (int) nameHeight) > 20);
        assertTrue(image.inkIn(30, (int) attributeLine + 4, 100, (int) attributeHeight) > 20);
        // The area just inside the top-left corner, left of the name, stays blank.
        assertEquals(0, image.inkIn(21, 21, 8, 18));

        // A change of the presentation, told to the view, lays it out again.
        customer.createOwnedAttribute("mail", string);
        // Moving the presentation lays the view out again, shifting the name by (20, 10) to (50,
        // 34).
        p.setLocation(new Point2(40, 30));
        assertBounds(50, 34, 140, nameHeight, name);
        // The new attribute comes one attribute line below "name" in the moved box: top 30, name
        // compartment, separator, padding 4, then the first line.
        assertEquals(30 + 4 + nameHeight + 4 + 4 + attributeHeight, label(view, "+ mail : String").getY(), 1e-9);
        p.setAttributesVisible(false);
        assertFalse(attribute.isVisible());
        assertEquals(1, separatorYs(view).size());
    }

    @Test
    void theFillColourAndLineWidthOfAClassDrawItsBox() {
        ClassifierPresentation p = place(F.createClassifierPresentation(), model.createOwnedClass("Shelf", false),
                20, 20, 160, 100);
        p.getStyleMap().put(ViewStyles.FILL_COLOR, "#FFFF80");
        // Style values are strings: a hex colour and a line width.
        p.getStyleMap().put(LineStyle.LINE_WIDTH, "3");
        Painting image = Painting.of(new ClassifierNodeView(p), 200, 140);
        // (100, 110) is inside the box, 10 above its bottom edge, so it shows the fill colour.
        assertEquals(new java.awt.Color(0xFFFF80), image.at(100, 110));
        // Three wide about the left edge at x = 20: one pixel of it lies outside the box.
        assertEquals(1, image.inkIn(10, 110, 10, 1));
    }

    @Test
    void aRoundCornerStyleRoundsARectangleWhileAClassBoxKeepsItsSquareCorners() {
        ClassifierPresentation p = place(F.createClassifierPresentation(), model.createOwnedClass("Shelf", false),
                20, 20, 160, 100);
        p.getStyleMap().put(ViewStyles.CORNER, "round");
        // The class box ignores the round corner, so its exact corner pixel is still inked.
        assertTrue(Painting.of(new ClassifierNodeView(p), 200, 140).inked(20, 20));
        RectPresentation rect = place(F.createRectPresentation(), null, 20, 20, 160, 100);
        rect.getStyleMap().put(ViewStyles.CORNER, "round");
        Painting image = Painting.of(new RectangleView(rect), 200, 140);
        // The rounded rectangle leaves the 3 x 3 area around its corner empty while its edges are
        // drawn.
        assertEquals(0, image.inkIn(19, 19, 3, 3));
        assertTrue(image.inked(100, 20) && image.inked(20, 70));
    }

    @Test
    void theNameCompartmentWritesTheKeywordAndStereotypesOfEachKindOfClassifier() {
        Interface payable = model.createOwnedInterface("Payable");
        DataType money = (DataType) model.createOwnedType("Money", UMLPackage.Literals.DATA_TYPE);
        Activity flow = (Activity) model.createOwnedType("Flow", UMLPackage.Literals.ACTIVITY);
        AssociationClass job = (AssociationClass) model.createOwnedType("Job", UMLPackage.Literals.ASSOCIATION_CLASS);
        Class order = model.createOwnedClass("Order", true);
        ClassifierNodeView[] views = {
            new ClassifierNodeView(place(F.createClassifierPresentation(), payable, 0, 0, 120, 80)),
            new BaseCompositeView(place(F.createDataTypePresentation(), money, 0, 0, 120, 80)),
            new PrimitiveTypeView(place(F.createPrimitiveTypePresentation(), string, 0, 0, 120, 80)),
            new BehaviorClassifierView(place(F.createClassifierPresentation(), flow, 0, 0, 120, 80)),
            new AssociationClassView(place(F.createAssociationClassPresentation(), job, 0, 0, 120, 80)),
            new ClassifierNodeView(place(F.createClassifierPresentation(), order, 0, 0, 120, 80)),
        };
        // The association class has no header, and the abstract class shows "{abstract}" above its
        // name instead of a keyword.
        String[] headers = {"\u00abinterface\u00bb", "\u00abdataType\u00bb", "\u00abprimitive\u00bb",
            "\u00abactivity\u00bb", null, "{abstract}"};
        String[] names = {"Payable", "Money", "String", "Flow", "Job", "Order"};
        for (int i = 0; i < views.length; i++) {
            ClassifierPresentation p = (ClassifierPresentation) views[i].getPresentation();
            BindingLabelFigure name = label(views[i], names[i]);
            // With no header, the name starts at the top padding of 4.
            if (headers[i] == null) {
                assertEquals(4, name.getY());
            } else {
                BindingLabelFigure header = label(views[i], headers[i]);
                assertBounds(0, 4, 120, header.getHeight(), header);
                // With a header, the name starts right below it.
                assertEquals(4 + header.getHeight(), name.getY(), 1e-9);
                assertEquals(1, header.getAlignment());
                // Two rows less than the header's height keeps the ink count inside the header.
                assertTrue(Painting.of(views[i], 130, 90).inkIn(0, 5, 120, (int) header.getHeight() - 2) > 20);
            }
            // Whatever the header, the first separator sits at the y that the utility computes for
            // the attribute compartment.
            assertEquals(ClassifierPresentationUtil.getAttributeSeparatorY(p), separatorYs(views[i]).get(0), 1e-9);
        }
        // An abstract class is named in italics.
        assertTrue(label(views[5], "Order").getFont().isItalic());
        assertFalse(label(views[0], "Payable").getFont().isItalic());
        // An actor in box notation writes its keyword above its name.
        ClassifierNodeView clerk = new ClassifierNodeView(place(F.createClassifierPresentation(),
                model.createOwnedType("Clerk", UMLPackage.Literals.ACTOR), 0, 0, 120, 80));
        // An actor in box notation gets the same layout as the other keywords: its name starts
        // below the keyword row.
        assertEquals(4 + label(clerk, "\u00abactor\u00bb").getHeight(), label(clerk, "Clerk").getY(), 1e-9);
    }

    @Test
    void anEnumerationListsItsLiteralsBetweenItsNameAndItsAttributes() {
        Enumeration color = model.createOwnedEnumeration("Color");
        color.createOwnedLiteral("RED");
        color.createOwnedLiteral("GREEN");
        EnumerationPresentation p = place(F.createEnumerationPresentation(), color, 20, 20, 140, 120);
        EnumerationView view = new EnumerationView(p);

        // Trace: RED starts 4 below the name compartment and GREEN one line below RED.
        double nameBottom = ClassifierPresentationUtil.getNameCompartmentBottom(p);
        double line = p.getLineHeight();
        BindingLabelFigure red = label(view, "RED");
        BindingLabelFigure green = label(view, "GREEN");
        assertBounds(30, nameBottom + 4, p.getLiteralWidth(), line, red);
        assertEquals(nameBottom + 4 + line, green.getY());
        // Separators: under the name; under the two literals, with 4 above and below (+8); under
        // the empty attribute compartment, a further 8.
        assertEquals(Arrays.asList(nameBottom, nameBottom + 8 + 2 * line, nameBottom + 16 + 2 * line),
                separatorYs(view));
        // Literals are editable text fields that can be selected.
        assertTrue(red instanceof TextFieldElement && red.isSelectable());
        assertTrue(Painting.of(view, 180, 160).inkIn(30, (int) (nameBottom + 4 + line), 40, (int) line) > 20);

        // Hiding the literals closes the compartment.
        p.setLiteralVisible(false);
        assertFalse(red.isVisible());
        assertEquals(2, separatorYs(view).size());
    }

    @Test
    void anEmptyEnumerationsAddLiteralButtonStandsClearOfItsAddAttributeButton() {
        EnumerationView view = new EnumerationView(place(F.createEnumerationPresentation(),
                model.createOwnedEnumeration("Size"), 20, 20, 140, 120));
        List<Area> buttons = new ArrayList<Area>();
        // Each button is found by its command; get() fails the test if a tool is missing.
        for (String command : Arrays.asList("CreateEnumerationLiteral", "CreateAttribute")) {
            buttons.add(view.getTools().stream().filter(tool -> tool.getCommand().equals(command)).findFirst().get()
                    .getBounds());
        }
        assertFalse(buttons.get(0).intersects(buttons.get(1)));
    }

    @Test
    void theIconNotationsDrawTheBallTheStickFigureOrTheImageWithTheNameUnderneath() throws Exception {
        Interface payable = model.createOwnedInterface("Payable");
        ClassifierPresentation ball = place(F.createClassifierPresentation(), payable, 20, 20, 40, 54);
        // Notation 1 is the icon form: a ball for an interface and a stick figure for an actor.
        ball.setNotation(1);
        ClassifierNodeView view = new ClassifierNodeView(ball);
        InterfaceIconView icon = figures(view, InterfaceIconView.class).get(0);
        double labelHeight = ball.getLabelHeight();
        // The icon's first child fills the box, less the name's line at the bottom.
        assertBounds(20, 20, 40, 54 - labelHeight, icon.getChildren().get(0));
        BindingLabelFigure name = label(view, "Payable");
        // The name sits at the bottom: 74 is the box's bottom, 20 + 54.
        assertEquals(74 - ball.getNameHeight(), name.getY(), 1e-9);
        // Its middle is at 40, the middle of the 40-wide box at x 20.
        assertEquals(40, name.getX() + name.getWidth() / 2, 1e-9);
        // The icon form shows no guillemet keyword label.
        assertFalse(figures(view, BindingLabelFigure.class).stream()
                .anyMatch(l -> l.isVisible() && l.getText().startsWith("\u00ab")));
        Painting image = Painting.of(view, 100, 100);
        // Ink at the ball's left edge half way down and at its top centre; (22, 22) is in the
        // box's corner, outside the circle.
        assertTrue(image.inked(20, 20 + (int) ((54 - labelHeight) / 2)) && image.inked(40, 20));
        assertFalse(image.inked(22, 22));

        Actor user = (Actor) model.createOwnedType("User", UMLPackage.Literals.ACTOR);
        ClassifierPresentation stick = place(F.createClassifierPresentation(), user, 20, 20, 60, 104);
        stick.setNotation(1);
        ClassifierNodeView actor = new ClassifierNodeView(stick);
        assertEquals(1, figures(actor, ActorIconView.class).size());
        // 124 is the box's bottom, 20 + 104.
        assertEquals(124 - stick.getNameHeight(), label(actor, "User").getY(), 1e-9);
        // Ink half way down at x 50, the middle of the 60-wide figure.
        assertTrue(Painting.of(actor, 100, 130).inked(50, 20 + (int) ((104 - labelHeight) / 2)));

        // The stick figure's rule: a head a third of the height, centred (width 60, height 90:
        // 30 at x + 15); the legs end at the bottom corners a sixth of the width in.
        ActorIconView bare = new ActorIconView(place(F.createClassifierPresentation(), user, 10, 0, 60, 90));
        bare.update();
        // Head: 30 wide at 10 + (60 - 30) / 2 = 25, and 30 high, a third of 90.
        assertBounds(25, 0, 30, 30, bare.getChildren().get(0));
        List<ArrowFigure> lines = figures(bare, ArrowFigure.class);
        // Children 2 and 3 are the legs. They end on the bottom y 90, at 10 + 60 / 6 = 20 and at
        // 70 - 10 = 60.
        assertEquals(new Point2(20, 90), lines.get(2).getPoints()[1]);
        assertEquals(new Point2(60, 90), lines.get(3).getPoints()[1]);

        // Notation 2 with an image: the image over the box's place, less the name's line.
        java.io.File png = java.io.File.createTempFile("icon", ".png");
        // The temporary PNG file is deleted at the end of the test.
        javax.imageio.ImageIO.write(NoteAndShapeViewsTest.red(), "png", png);
        org.eclipse.uml2.uml.Image picture = UMLFactory.eINSTANCE.createImage();
        picture.setLocation(png.toURI().toString());
        Class shop = model.createOwnedClass("Shop", false);
        // Overriding getImage hands the picture straight to the presentation.
        ClassifierPresentation pictured = new ClassifierPresentation() {
            @Override
            public org.eclipse.uml2.uml.Image getImage() {
                return picture;
            }
        };
        place(pictured, shop, 10, 10, 50, 60);
        pictured.setNotation(2);
        ClassifierNodeView shown = new ClassifierNodeView(pictured);
        ImagePresentationView imageView = figures(shown, ImagePresentationView.class).get(0);
        // The image node covers the box, less the label's height at its bottom.
        assertBounds(10, 10, 50, 60 - pictured.getLabelHeight(), imageView.getNode());
        // (30, 30) lies inside the image area, so it takes the picture's red.
        assertEquals(java.awt.Color.RED.getRGB(), Painting.of(shown, 80, 80).at(30, 30).getRGB());
        // The name starts no more than one pixel above the image's bottom.
        assertFalse(label(shown, "Shop").getY() < 10 + 60 - pictured.getLabelHeight() - 1);
        PackagePresentation framed = new PackagePresentation() {
            @Override
            public org.eclipse.uml2.uml.Image getImage() {
                return picture;
            }
        };
        place(framed, model.createNestedPackage("gallery"), 100, 10, 50, 60);
        framed.setNotation(2);
        PackageView gallery = new PackageView(framed);
        // The package's picture shows at (120, 30), inside its box, which starts at x 100.
        assertEquals(java.awt.Color.RED.getRGB(), Painting.of(gallery, 180, 80).at(120, 30).getRGB());
        assertFalse(label(gallery, "gallery").getY() < 10 + 60 - framed.getLabelHeight() - 1);
        png.delete();
    }

    @Test
    void aDiagramFileAppliesItsProfilesStereotypesAndTheirIcons() throws Exception {
        // The path is relative to the working directory. Children are then indexed by presentation
        // name; a repeated name keeps the last child.
        PartLookup view = new PartLookup(net.dalvavo.jomt.Main.readProject(java.nio.file.Paths.get("examples/shop.xml"))
                .getDiagrams().get(0));
        java.util.Map<String, ChildFigure> byName = new java.util.HashMap<String, ChildFigure>();
        for (ChildFigure child : view.getChildren()) {
            if (child.getModel() instanceof net.dalvavo.jmodel.PresentationModel) {
                byName.put(((net.dalvavo.jmodel.PresentationModel) child.getModel()).getPresentation().getName(), child);
            }
        }
        BindingLabelFigure entity = label(byName.get("Product"), "\u00abentity\u00bb");
        // The «entity» label sits directly above the name.
        assertEquals(entity.getY() + entity.getHeight(), label(byName.get("Product"), "Product").getY(), 1e-9);
        // Warehouse, in image notation, is drawn as the icon of its stereotype «store»: a red roof.
        assertEquals(1, figures(byName.get("Warehouse"), ImagePresentationView.class).size());
        // (632, 400) is a pixel of Warehouse's stereotype icon in a 700 x 480 painting.
        assertEquals(new java.awt.Color(200, 60, 50), Painting.of(view, 700, 480).at(632, 400));
        // and its small icon above it is that icon (32 wide), not a 16 wide placeholder
        assertEquals(32, ((NodeView) byName.get("Warehouse")).icons[0].getImage().getIcon().getIconWidth());
    }

    @Test
    void aStereotypedRelationShowsItsStereotypeInItsLabel() throws Exception {
        net.dalvavo.jomt.jview.ProjectView project = net.dalvavo.jomt.Main.readProject(
                java.nio.file.Paths.get("examples/shop.xml"));
        // Loads the UML metamodel from its standard pathmap to get the Dependency metaclass that
        // the stereotype extends.
        Class dependency = (Class) ((Model) org.eclipse.uml2.uml.util.UMLUtil.load(
                new org.eclipse.emf.ecore.resource.impl.ResourceSetImpl(),
                org.eclipse.emf.common.util.URI.createURI("pathmap://UML_METAMODELS/UML.metamodel.uml"),
                UMLPackage.Literals.MODEL)).getOwnedType("Dependency");
        org.eclipse.uml2.uml.Profile profile = (org.eclipse.uml2.uml.Profile) project.getModel()
                .createPackagedElement("Tracing", UMLPackage.Literals.PROFILE);
        profile.createMetaclassReference(dependency);
        profile.createOwnedStereotype("trace", false).createExtension(dependency, false);
        // The profile is defined after its stereotype and extension exist and before it is
        // applied, so the stereotype can then be applied to the dependency.
        profile.define();
        project.getModel().applyProfile(profile);
        net.dalvavo.jmodel.Presentation refers = project.getDiagrams().get(0).getPresentations().stream()
                .filter(net.dalvavo.jmodel.DependencyPresentation.class::isInstance).findFirst().get();
        refers.getModelElement().applyStereotype(profile.getOwnedStereotype("trace"));
        // Gives the dependency a label at (666, 190) with empty text, where the stereotype can be
        // shown.
        refers.addLabel(PartLookupTest.label(666, 190, ""));
        PartLookup view = new PartLookup(project.getDiagrams().get(0));
        // The dependency's view is found by presentation identity, and its «trace» label must be
        // visible.
        assertTrue(label(view.getChildren().stream().filter(c -> c.getModel() instanceof net.dalvavo.jmodel.PresentationModel
                && ((net.dalvavo.jmodel.PresentationModel) c.getModel()).getPresentation() == refers).findFirst().get(),
                "\u00abtrace\u00bb").isVisible());
    }

    @Test
    void aPackageShowsItsStereotypesInTheRowsOfItsTabAboveItsName() {
        org.eclipse.uml2.uml.Package orders = model.createNestedPackage("orders");
        // The «manual» stereotype from the activity tests is applied to the package.
        orders.applyStereotype(ActivityNodeViewsTest.manual(model));
        PackagePresentation p = place(F.createPackagePresentation(), orders, 20, 20, 160, 100);
        PackageView view = new PackageView(p);
        // The stereotype takes the tab's first row: x 22, 60 wide, one line high, at the tab's
        // top.
        assertBounds(22, 20, 60, p.getLineHeight(), label(view, "\u00abmanual\u00bb"));
        // The name follows below the header rows, after the presentation's name offset.
        assertEquals(20 + p.getHeaderHeight() + p.getNameOffset(), label(view, "orders").getY(), 1e-9);
    }

    @Test
    void packagesHaveATabAndTheirNameAndAModelAddsItsTriangle() {
        PackagePresentation p = place(F.createPackagePresentation(), model.createNestedPackage("orders"), 20, 20, 160, 100);
        PackageView view = new PackageView(p);
        double tab = p.getTabHeight();
        // The tab is 64 wide, 40 % of the box's 160.
        assertBounds(20, 20, 64, tab, view.tabFrame);
        assertBounds(20, 20 + tab, 160, 100 - tab, view.bodyFrame);
        BindingLabelFigure name = label(view, "orders");
        assertBounds(22, 24, 60, p.getLineHeight(), name);
        // The name's line fits inside the tab.
        assertTrue(24 + p.getLineHeight() < 20 + tab);
        assertFalse(name.getFont().isItalic());
        Painting image = Painting.of(view, 200, 140);
        // Inked: the tab's top, the body's top at x 120 right of the tab, and the left edge; (120,
        // 20) is beyond the tab and above the body, so it stays blank.
        assertTrue(image.inked(50, 20) && image.inked(120, (int) Math.round(20 + tab)) && image.inked(20, 100));
        assertFalse(image.inked(120, 20));
        assertTrue(image.inkIn(22, 24, 60, 14) > 20);

        // Short notation: a 15-high tab 40 % of the width, the name in the body below it.
        p.setShortNotation(true);
        // The compact tab stays 64 wide but is 15 high, so the body starts at 35 and is 85 high.
        assertBounds(20, 20, 64, 15, view.tabFrame);
        assertBounds(20, 35, 160, 85, view.bodyFrame);
        // In the body, the name keeps 10 of padding on each side of the 160 width.
        assertBounds(30, 20 + 20 + p.getHeaderHeight() + p.getNameOffset(), 140, p.getLineHeight(), name);

        ModelPresentation m = place(F.createModelPresentation(),
                model.createNestedPackage("sub", UMLPackage.Literals.MODEL), 20, 20, 160, 100);
        ArrowLabelView modelView = new ArrowLabelView(m);
        ArrowHeadNode triangle = figures(modelView, ArrowHeadNode.class).get(0);
        assertTrue(triangle.isVisible());
        Area mark = triangle.getBounds();
        // The triangle stays within the tab's width plus 20 and not lower than the tab.
        assertTrue(mark.x > 20 && mark.getMaxX() <= 20 + m.getTabWidth() + 20 && mark.y >= 20);
        assertTrue(mark.getMaxY() <= 20 + m.getTabHeight());
        // The extra pixel on width and height takes in the edges that the int casts round down.
        assertTrue(Painting.of(modelView, 200, 140).inkIn((int) mark.x, (int) mark.y, (int) mark.width + 1,
                (int) mark.height + 1) > 5);
        // A compact tab holds the triangle only: the name is in the body.
        m.setShortNotation(true);
        // In the short notation, the triangle fits the 64 x 15 tab starting at (20, 20).
        assertTrue(triangle.getBounds().getMaxX() <= 20 + 64 && triangle.getBounds().getMaxY() <= 35);
        assertTrue(label(modelView, "sub").getY() >= 35);
    }

    @Test
    void anAttributeLabelEditsInPlaceWithContentAssist() throws Exception {
        // Opens the assist.xml project, which contains Shop::Customer; the finally block closes it
        // even when an assertion fails.
        AssistFixture shop = new AssistFixture(false);
        try {
            Class customer = (Class) shop.element("Shop::Customer");
            // With no type, the attribute's label reads "+ cart".
            customer.createOwnedAttribute("cart", null);
            ClassifierPresentation p = place(F.createClassifierPresentation(), customer, 200, 200, 160, 80);
            ClassifierNodeView[] view = new ClassifierNodeView[1];
            onEdt(() -> {
                // Built on the event thread and added to the open view, so the editor can appear
                // on the view.
                view[0] = new ClassifierNodeView(p);
                shop.view.getWidgetGroup().addFigure(view[0]);
            });
            TextFieldElement attribute = (TextFieldElement) label(view[0], "+ cart");
            JTextComponent field = editorOf(attribute);
            onEdt(() -> attribute.setAssistActive(true));
            // Activating assist puts the text field on the view, showing the name without the
            // visibility mark, at the label's x within 1.
            assertSame(shop.view, field.getParent());
            assertEquals("cart", field.getText());
            assertEquals(attribute.getBounds().x, field.getBounds().x, 1);
            onEdt(() -> {
                field.setText("cart : ");
                // The caret goes after "cart : ", 7 characters, where the type is written; typing
                // C there brings up the three candidates in the order asserted.
                field.setCaretPosition(7);
                type(field, "C");
            });
            assertEquals(Arrays.asList("Customer", "Cart", "Category"), names(popupList()));
        } finally {
            shop.close();
        }
    }

    @Test
    void anAssociationClassIsTiedToItsAssociationByADashedLine() {
        AssociationClass job = (AssociationClass) model.createOwnedType("Job", UMLPackage.Literals.ASSOCIATION_CLASS);
        AssociationClassAnchorPresentation p = F.createAssociationClassAnchorPresentation();
        p.setModelElement(job);
        p.setPoints(Arrays.asList(new Point2(40, 20), new Point2(40, 120)));
        AssociationClassAnchorView view = new AssociationClassAnchorView(p);
        // The anchor widget takes the presentation's points in order.
        assertArrayEquals(new Point2[] {new Point2(40, 20), new Point2(40, 120)}, view.anchorWidget.getPoints());
        // Dashes of 5 and gaps of 5: about half of the line is drawn.
        assertArrayEquals(new float[] {5f, 5f}, view.anchorWidget.getDashStyle());
        Painting image = Painting.of(view, 80, 140);
        // Counts the rows of the 100-pixel line that have ink in a 5-wide strip around x 40.
        // Dashes of 5 and gaps of 5 give about 50, and the range 40 to 60 leaves room either side.
        int rows = 0;
        for (int y = 20; y < 120; y++) {
            rows += image.inkIn(38, y, 5, 1) > 0 ? 1 : 0;
        }
        assertTrue(rows >= 40 && rows <= 60, "dashed rows: " + rows);
        // Nothing is drawn left of x 36.
        assertEquals(0, image.inkIn(0, 0, 36, 140));
        // A click (an empty area) hits the line only on it.
        assertTrue(view.isHitAt(new Area(40, 70, 0, 0)));
        assertFalse(view.isHitAt(new Area(10, 70, 0, 0)));

        // A change of the points, notified, moves the line.
        p.setPoints(Arrays.asList(new Point2(10, 30), new Point2(70, 30)));
        assertArrayEquals(new Point2[] {new Point2(10, 30), new Point2(70, 30)}, view.anchorWidget.getPoints());
    }

    @Test
    void theSocketNotationTurnsItsArcTowardsItsRelation() {
        // The interface, and later the usage, go into one diagram.
        UMLClassDiagram diagram = new UMLClassDiagram();
        ClassifierPresentation p = place(F.createClassifierPresentation(), model.createOwnedInterface("Payable"),
                20, 20, 40, 55);
        // Notation 3 is the socket form.
        p.setNotation(3);
        diagram.addPresentation(p);
        ClassifierNodeView view = new ClassifierNodeView(p);
        ClassifierShape arc = figures(figures(view, ClassifierView.class).get(0), ClassifierShape.class).get(0);
        // The arc over the box less the 15 of the hidden title, the name underneath; with no
        // relation it keeps its base rotation of 105 degrees: open to the right.
        assertBounds(20, 20, 40, 40, arc);
        assertEquals(105, arc.getRotation());
        assertTrue(label(view, "Payable").getY() >= 60);
        Painting image = Painting.of(view, 100, 100);
        // Ink at the left edge half way down, with nothing at the right edge: the arc's back faces
        // left.
        assertTrue(image.inkIn(19, 38, 3, 5) > 0);
        assertEquals(0, image.inkIn(55, 30, 8, 20));

        // The arc turns on the segment at its own end, its back to the line: this the source, a
        // line leaving downwards (-pi/2 rad from its second point to its first) turns it to 195
        // degrees, open upwards; this the target, a line coming in from the right to -75, open to
        // the left.
        UsagePresentation usage = F.createUsagePresentation();
        usage.setSource(p);
        usage.setPoints(Arrays.asList(new Point2(40, 60), new Point2(40, 110), new Point2(200, 110)));
        diagram.addPresentation(usage);
        p.setDepth(1);
        assertEquals(195, arc.getRotation(), 1e-9);
        image = Painting.of(view, 100, 100);
        // Open upwards: ink at the bottom near (40, 60) and none across the top.
        assertTrue(image.inkIn(38, 59, 5, 3) > 0);
        assertEquals(0, image.inkIn(30, 19, 20, 5));
        usage.setSource(null);
        usage.setTarget(p);
        usage.setPoints(Arrays.asList(new Point2(200, 40), new Point2(60, 40)));
        p.setDepth(2);
        assertEquals(-75, arc.getRotation(), 1e-9);
        image = Painting.of(view, 100, 100);
        // Open to the left: ink at the right edge and none along the left.
        assertTrue(image.inkIn(59, 38, 3, 5) > 0);
        assertEquals(0, image.inkIn(19, 30, 5, 20));
    }

    @Test
    void aBusinessActorWearsATie() {
        org.eclipse.uml2.uml.Stereotype business = ActivityNodeViewsTest.manual(model);
        // Renamed to business, the stereotype makes the actor a business actor, as isBusiness
        // confirms.
        business.setName("business");
        Actor clerk = (Actor) model.createOwnedType("Clerk", UMLPackage.Literals.ACTOR);
        clerk.applyStereotype(business);
        ClassifierPresentation stick = place(F.createClassifierPresentation(), clerk, 20, 20, 60, 104);
        stick.setNotation(1);
        ActorIconView actor = figures(new ClassifierNodeView(stick), ActorIconView.class).get(0);
        assertTrue(actor.isBusiness());
        // head, tie, body, arms and legs
        assertEquals(6, actor.getChildren().stream().filter(ChildFigure::isVisible).count());
    }

    @Test
    void theSocketNotationWithoutARelationTurnsItsArcTowardsItsPartnersCentre() {
        ClassifierPresentation p = place(F.createClassifierPresentation(), model.createOwnedInterface("Payable"),
                20, 20, 40, 55);
        p.setNotation(3);
        ClassifierNodeView view = new ClassifierNodeView(p);
        ClassifierShape arc = figures(figures(view, ClassifierView.class).get(0), ClassifierShape.class).get(0);
        // the partner's centre (190, 197.5) is 45 degrees down to the right of the box's (40, 47.5)
        p.setPartner(place(F.createClassifierPresentation(), model.createOwnedClass("Till", false), 140, 187.5, 100, 20));
        assertEquals(60, arc.getRotation(), 1e-9);
    }

    @Test
    void aPackageLeavingItsImageNotationShowsItsFramesUnselected() {
        org.eclipse.uml2.uml.Image picture = UMLFactory.eINSTANCE.createImage();
        PackagePresentation p = place(new PackagePresentation() {
            @Override
            public org.eclipse.uml2.uml.Image getImage() {
                return picture;
            }
        }, model.createNestedPackage("orders"), 20, 20, 160, 100);
        // In image notation, with an image present, the tab frame is hidden.
        p.setNotation(2);
        PackageView view = new PackageView(p);
        assertFalse(view.tabFrame.isVisible());
        // Back in notation 0, both frames show again and neither is left selected.
        p.setNotation(0);
        assertTrue(view.tabFrame.isVisible() && view.bodyFrame.isVisible());
        assertFalse(view.tabFrame.isSelected() || view.bodyFrame.isSelected());
    }
}
