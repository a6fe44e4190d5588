/*
 * Checks the relation views a diagram view builds for UML2 elements: end decorations, dash arrays,
 * label texts, points, tool buttons, depths and painted pixels. Each test creates model elements,
 * adds node and path presentations to a fresh diagram through the node and line helpers, then
 * builds a PartLookup (or one relation view directly) and finds the view for a presentation with
 * viewOf. The Shop and Stock classes live in a model field, and JUnit Jupiter makes a new test
 * instance per method, so no test sees another's elements. Several tests change a presentation
 * after its view exists, then call setPoints or setDepth so the view updates, and read the view
 * again.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ActivityEdgePresentation;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.ControlFlowPresentation;
import net.dalvavo.jmodel.ExtendPresentation;
import net.dalvavo.jmodel.JmodelFactory;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.ObjectFlowPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.ViewStyles;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.ActivityPartition;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.ClassifierTemplateParameter;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.ControlFlow;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.ObjectFlow;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.TemplateBinding;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.UseCase;
import org.junit.jupiter.api.Test;

/**
 * The relation views, made by the diagram view (PartLookup) for their presentations: each a line
 * along the presentation's points with the heads, dashes and labels the code draws.
 */
class RelationViewsTest {

    /**
     * One factory instance shared by every test for creating diagrams and presentations; it holds
     * no per-test state the tests rely on.
     */
    private static final JmodelFactory FACTORY = JmodelFactory.INSTANCE;

    /**
     * Owner of every named element the tests create; a fresh one per test instance, so names such
     * as "Sell" or "Buy" can repeat across tests without clashing.
     */
    private final Model model = UMLFactory.eINSTANCE.createModel();
    /**
     * Shop and Stock are created non-abstract (the false argument) and are the two ends most
     * associations, dependencies and usages below join.
     */
    private final org.eclipse.uml2.uml.Class shop = model.createOwnedClass("Shop", false);
    private final org.eclipse.uml2.uml.Class stock = model.createOwnedClass("Stock", false);

    /**
     * Gives every node the same 100 x 50 size, so edges can be traced from it: a box at (20, 20)
     * has its right edge at x 120 and its middle at y 45, which is where the association in the
     * first test starts. The node is added to the diagram before any PartLookup is built, since
     * views are made only for presentations the diagram already holds. The generic return lets
     * callers keep using subtype setters such as setHorizontal.
     */
    private static <T extends RectPresentation> T node(UMLDiagram diagram, T node, Element element, double x, double y) {
        node.setModelElement(element);
        node.setLocation(new Point2(x, y));
        node.setSize(100, 50);
        diagram.addPresentation(node);
        return node;
    }

    /**
     * A relation along the points with a name label showing the element, as the views read it.
     */
    private static <T extends PathPresentation> T line(UMLDiagram diagram, T line, Element element, Point2... points) {
        // Binding the path to its element is what makes the views choose a kind of head, a dash
        // pattern and a keyword; a null element is allowed and is used for the containment below.
        line.setModelElement(element);
        // At least one point is needed, because the name label is placed from points[0]; an empty
        // call would fail there with an index error before anything is added.
        line.setPoints(Arrays.asList(points));
        // The name label sits 10 right and 4 below the first point, with a null text: a path
        // starting at (300, 50) gets its label at (310, 54). The tests then check that the view
        // fills in the text from the element.
        line.setNameLabel(PartLookupTest.label(points[0].x + 10, points[0].y + 4, null));
        // The label gets the same element as its line, so a name, keyword or guard shown in it
        // comes from the model and not from stored text.
        line.getNameLabel().setModelElement(element);
        // Added last, so the path already has its element, points and label when the diagram holds
        // it.
        diagram.addPresentation(line);
        return line;
    }

    /**
     * Searches only the PartLookup's direct children and matches the presentation by identity, not
     * equality; it returns null when nothing matches. The unchecked cast lets each call site name
     * the view type it expects, so a wrong guess fails with a ClassCastException at that
     * assignment and not inside this helper.
     */
    private static <T extends RelationEditor> T viewOf(PartLookup diagram, Presentation presentation) {
        for (ChildFigure child : diagram.getChildren()) {
            // Only BaseNodeView children carry a presentation to compare. Any other child is
            // skipped, even if it draws the same element.
            if (child instanceof BaseNodeView && ((BaseNodeView) child).getPresentation() == presentation) {
                @SuppressWarnings("unchecked")
                T view = (T) child;
                return view;
            }
        }
        return null;
    }

    /**
     * Prints the decoration at the first point, a slash, then the decoration at the last point,
     * e.g. "2/0" or "0/1". The constants concatenate as numbers, so expected values are written
     * either as digits or as ArrowFigure constants plus "/"; "0/0" is what the tests expect where
     * neither end has a head.
     */
    private static String ends(RelationEditor view) {
        return view.lineView.getEndDecoration(0) + "/" + view.lineView.getEndDecoration(1);
    }

    /**
     * Matches a label figure by the label presentation wrapped in its PresentationModel, compared
     * by identity. A figure whose model is some other kind is passed over, and a null result makes
     * the caller's getText fail the test.
     */
    private static BindingLabelFigure labelOf(ChildFigure view, LabelPresentation presentation) {
        for (ChildFigure child : view.getChildren()) {
            if (child instanceof BindingLabelFigure && child.getModel() instanceof net.dalvavo.jmodel.PresentationModel
                    && ((net.dalvavo.jmodel.PresentationModel) child.getModel()).getPresentation() == presentation) {
                return (BindingLabelFigure) child;
            }
        }
        return null;
    }

    /**
     * Returns the first child of the given type in child order, or null when there is none; the
     * containment test uses it to reach its single BodyFigure.
     */
    private static <T extends ChildFigure> T first(ChildFigure view, Class<T> kind) {
        for (ChildFigure child : view.getChildren()) {
            if (kind.isInstance(child)) {
                return kind.cast(child);
            }
        }
        return null;
    }

    @Test
    void theClassRelationsAreLinesWithTheirHeadsDashesAndLabels() {
        // A class diagram holding boxes for Shop, Stock and Payable plus one path of each
        // class-diagram relation kind, all built into one PartLookup at the end.
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        org.eclipse.uml2.uml.Interface payable = model.createOwnedInterface("Payable");
        // Boxes at (20, 20), (300, 20) and (20, 200): with the 100 x 50 node size, the right edge
        // of Shop is x 120 and the middle of both upper boxes is y 45.
        ClassifierPresentation shopBox = node(diagram, FACTORY.createClassifierPresentation(), shop, 20, 20);
        ClassifierPresentation stockBox = node(diagram, FACTORY.createClassifierPresentation(), stock, 300, 20);
        ClassifierPresentation payableBox = node(diagram, FACTORY.createClassifierPresentation(), payable, 20, 200);
        // Shop's side of the call is navigable and composite, named "items", with bounds 0 and -1;
        // Stock's side is navigable, plain, named "shop", 1..1. The view prints the unbounded -1
        // upper as "*", so the items multiplicity reads "0..*".
        Association holds = shop.createAssociation(true, AggregationKind.COMPOSITE_LITERAL, "items", 0, -1, stock,
                true, AggregationKind.NONE_LITERAL, "shop", 1, 1);
        holds.setName("holds");
        // Runs from Shop's right edge (120, 45) to Stock's left edge (300, 45). The shared helper
        // from PartLookupTest supplies the role, multiplicity and name labels the assertions read.
        AssociationPresentation holdsLine = PartLookupTest.association(holds, shopBox, stockBox, new Point2(120, 45),
                new Point2(300, 45));
        diagram.addPresentation(holdsLine);
        // The head-carrying end of a generalization, realization or dependency is its first point.
        PathPresentation general = line(diagram, FACTORY.createGeneralizationPresentation(),
                model.createOwnedClass("Special", false).createGeneralization(shop), new Point2(60, 70), new Point2(60, 140));
        // Starts at Payable's right edge, (120, 225) being x 20 + 100 and y 200 + 25, so the head
        // end sits at the interface.
        PathPresentation realization = line(diagram, FACTORY.createRealizationPresentation(),
                stock.createInterfaceRealization(null, payable), new Point2(120, 225), new Point2(350, 70));
        // The source box is what lets the view check the interface's notation later, when the box
        // is switched to its icon form.
        realization.setSource(payableBox);
        // Runs from Stock's edge at x 300 to Shop's at x 120, so the open arrow at the first point
        // stands at Stock, the supplier of the dependency.
        PathPresentation dependency = line(diagram, FACTORY.createDependencyPresentation(), shop.createDependency(stock),
                new Point2(300, 30), new Point2(120, 30));
        PathPresentation usage = line(diagram, FACTORY.createUsagePresentation(), shop.createUsage(stock),
                new Point2(300, 60), new Point2(120, 60));
        usage.setSource(stockBox);
        // A containment line has no model element at all; its view still draws the circled cross
        // checked further down.
        PathPresentation containment = line(diagram, FACTORY.createContainmentPresentation(), null, new Point2(200, 100),
                new Point2(200, 200));
        Comment comment = shop.createOwnedComment();
        PathPresentation anchor = line(diagram, FACTORY.createNoteAnchorPresentation(), comment, new Point2(250, 150),
                new Point2(320, 70));
        // The note box at (200, 150) holds the same comment as the anchor, and the anchor is tied
        // to it and to Stock's box.
        anchor.setSource(node(diagram, FACTORY.createNotePresentation(), comment, 200, 150));
        anchor.setTarget(stockBox);
        // The information flow is made through its EClass, so the flow keyword the view shows
        // depends only on the element's kind.
        PathPresentation flow = line(diagram, FACTORY.createInformationFlowPresentation(),
                model.createPackagedElement("money", UMLPackage.Literals.INFORMATION_FLOW), new Point2(400, 70),
                new Point2(400, 200));
        // Builds a template signature on Stock with one classifier parameter that owns a class
        // named "T". The binding below substitutes Payable for it, which is where the label text
        // "<T -> Payable>" comes from.
        ClassifierTemplateParameter item = (ClassifierTemplateParameter) stock.createOwnedTemplateSignature(
                UMLPackage.Literals.REDEFINABLE_TEMPLATE_SIGNATURE).createOwnedParameter(
                UMLPackage.Literals.CLASSIFIER_TEMPLATE_PARAMETER);
        ((NamedElement) item.createOwnedParameteredElement(UMLPackage.Literals.CLASS)).setName("T");
        // The binding is created against the parameter's own signature, and its single
        // substitution gets the formal parameter first and the actual Payable after, as get(0)
        // reads it back.
        TemplateBinding bound = shop.createTemplateBinding(item.getSignature());
        bound.createParameterSubstitution().setFormal(item);
        bound.getParameterSubstitutions().get(0).setActual(payable);
        PathPresentation binding = line(diagram, FACTORY.createTemplateBindingPresentation(), bound, new Point2(450, 70),
                new Point2(450, 200));

        // Built only after every presentation is in the diagram, so viewOf can find a view for
        // each one.
        PartLookup view = new PartLookup(diagram);
        AssociationEdgeView holdsView = viewOf(view, holdsLine);
        // The line view gets exactly the presentation's two points, in order, with no extra bends
        // added.
        assertArrayEquals(new Point2[] {new Point2(120, 45), new Point2(300, 45)}, holdsView.lineView.getPoints());
        // The composite end shows a filled diamond at the first point; the ends name their roles
        // and multiplicities, each role label the end at the other index.
        assertEquals(ArrowFigure.END_FILLED_DIAMOND + "/0", ends(holdsView));
        // Role A and multiplicity A show the "shop" end, given as the second set of
        // createAssociation arguments, with its 1..1 printed as a plain "1". Role B and
        // multiplicity B show the "items" end; the names come from the model because the helper
        // made the labels.
        assertEquals("shop", holdsView.roleA.getText());
        assertEquals("items", holdsView.roleB.getText());
        assertEquals("1", holdsView.multiA.getText());
        assertEquals("0..*", holdsView.multiB.getText());
        assertEquals("holds", holdsView.nameLabel.getText());
        // at its label's place, the size of its text, as the view's name label is made to be
        assertEquals(holdsLine.getNameLabel().getLocation(), holdsView.nameLabel.getLocation());
        assertEquals(holdsView.nameLabel.getTextWidth(), holdsView.nameLabel.getWidth());

        // Decoration 2 at the first point and none at the last; a null dash style is a solid line.
        // The painting check further down looks for a hollow triangle at that first point.
        assertEquals("2/0", ends(viewOf(view, general)));
        assertNull(viewOf(view, general).lineView.getDashStyle());
        // Same head as the generalization, but dashed 4 on and 4 off, which is the only difference
        // between the two views.
        RelationEditor realizationView = viewOf(view, realization);
        assertEquals("2/0", ends(realizationView));
        assertArrayEquals(new float[] {4f, 4f}, realizationView.lineView.getDashStyle());
        // Realizing an interface drawn as a ball: no head.
        payableBox.setNotation(ClassifierPresentation.NOTATION_ICON);
        assertEquals("0/0", ends(viewOf(new PartLookup(diagram), realization)));
        // A dependency and a usage: an open arrow on a dashed line.
        for (PathPresentation dashed : Arrays.asList(dependency, usage, flow, anchor, binding)) {
            assertArrayEquals(new float[] {4f, 4f}, viewOf(view, dashed).lineView.getDashStyle());
        }
        // Dependency, usage and flow put decoration 1 at the first point, the anchor draws no head
        // at either end, and the binding puts decoration 1 at its last point, the reverse of the
        // others.
        assertEquals("1/0", ends(viewOf(view, dependency)));
        assertEquals("1/0", ends(viewOf(view, usage)));
        assertEquals("1/0", ends(viewOf(view, flow)));
        assertEquals("0/0", ends(viewOf(view, anchor)));
        assertEquals("0/1", ends(viewOf(view, binding)));
        // The flow's keyword is wrapped in the guillemet characters written as escapes; the
        // binding adds the substitutions after the keyword as "<formal -> actual>".
        assertEquals("\u00abflow\u00bb", labelOf(viewOf(view, flow), flow.getNameLabel()).getText());
        assertEquals("\u00abbind\u00bb <T -> Payable>", labelOf(viewOf(view, binding), binding.getNameLabel()).getText());
        // A containment draws its circled cross on its first segment, centred 5 along it.
        ContainmentView containmentView = viewOf(view, containment);
        assertEquals(new Area(195, 100, 10, 10), first(containmentView, BodyFigure.class).getBounds());

        // Painting renders the view into a 520 x 260 image; inkIn counts inked pixels in a
        // rectangle, inked tests one pixel and at reads a pixel's colour.
        Painting painting = Painting.of(view, 520, 260);
        // A 6 x 6 square just right of the association's first point (120, 45) must be well inked,
        // which only a filled shape gives.
        assertTrue(painting.inkIn(123, 42, 6, 6) > 20, "the filled diamond");
        assertTrue(painting.inkIn(200, 44, 60, 3) > 50, "the association line");
        // Ink must appear around the generalization's first point at (60, 70), but the pixel at
        // (60, 78) inside the triangle must stay blank; a filled head would fail the second test.
        assertTrue(painting.inkIn(55, 72, 11, 8) > 5 && !painting.inked(60, 78), "the hollow triangle");
        // The dashes of the dependency leave gaps along the line.
        int dashed = painting.inkIn(150, 29, 100, 3);
        assertTrue(dashed > 60 && dashed < 250, "dashes: " + dashed);

        // A change to the presentation, notified, lays the line out again.
        dependency.setPoints(Arrays.asList(new Point2(300, 35), new Point2(130, 35)));
        assertArrayEquals(new Point2[] {new Point2(300, 35), new Point2(130, 35)},
                viewOf(view, dependency).lineView.getPoints());
        // Selecting a dependency selects its line; highlighting a message's line draws it in the
        // highlight colour (see the sequence test).
        viewOf(view, dependency).setSelected(true);
        assertTrue(viewOf(view, dependency).lineView.isSelected());
    }

    @Test
    void anAssociationEndShowsItsAggregationOrItsNavigabilityAndAnEmptyOneItsButtons() {
        // (end 0 navigable, end 1 navigable, end 0 aggregation) -> the kind drawn at the first
        // point, the source, where end 1 is
        Object[][] cases = {
            {false, true, AggregationKind.NONE_LITERAL, ArrowFigure.END_OPEN_ARROW},
            {true, true, AggregationKind.NONE_LITERAL, ArrowFigure.END_NONE},
            {false, false, AggregationKind.NONE_LITERAL, ArrowFigure.END_UNNAVIGABLE},
            {true, false, AggregationKind.SHARED_LITERAL, ArrowFigure.END_DIAMOND},
            {false, false, AggregationKind.SHARED_LITERAL, ArrowFigure.END_UNNAVIGABLE_DIAMOND},
            {false, false, AggregationKind.COMPOSITE_LITERAL, ArrowFigure.END_UNNAVIGABLE_FILLED_DIAMOND},
        };
        // Each case gets its own association with end names "b" and "a", and its view is built
        // directly from the presentation with no boxes (null source and target). Boxes are not
        // needed to choose a decoration.
        for (Object[] c : cases) {
            Association association = shop.createAssociation((Boolean) c[0], (AggregationKind) c[2], "b", 1, 1, stock,
                    (Boolean) c[1], AggregationKind.NONE_LITERAL, "a", 1, 1);
            AssociationEdgeView view = new AssociationEdgeView(PartLookupTest.association(association, null, null,
                    new Point2(0, 50), new Point2(200, 50)));
            // Passing the case row as the message shows which combination failed. For example,
            // both ends navigable with no aggregation gives END_NONE, while a shared end whose
            // partner is not navigable gives END_UNNAVIGABLE_DIAMOND.
            assertEquals(c[3], view.lineView.getEndDecoration(0), Arrays.toString(c));
        }
        // A whole navigable to its part only: the diamond at the whole, the arrow at the part.
        Association holds = shop.createAssociation(true, AggregationKind.COMPOSITE_LITERAL, "items", 1, -1, stock,
                false, AggregationKind.NONE_LITERAL, "shop", 1, 1);
        assertEquals(ArrowFigure.END_FILLED_DIAMOND + "/" + ArrowFigure.END_OPEN_ARROW, ends(new AssociationEdgeView(
                PartLookupTest.association(holds, null, null, new Point2(0, 50), new Point2(200, 50)))));
        // The unnavigable composite still draws its filled diamond.
        Association parts = shop.createAssociation(false, AggregationKind.COMPOSITE_LITERAL, null, 1, 1, stock, false,
                AggregationKind.NONE_LITERAL, null, 1, 1);
        AssociationPresentation line = PartLookupTest.association(parts, null, null, new Point2(20, 50),
                new Point2(200, 50));
        // An empty text counts as no multiplicity for end 1, so the view offers a button for it
        // below.
        line.getMultiplicityLabels().get(1).setLabel("");
        AssociationEdgeView view = new AssociationEdgeView(line);
        // A 6 x 6 square just right of the first point (20, 50) must be inked, which shows the
        // filled diamond is painted and not only chosen.
        assertTrue(Painting.of(view, 220, 100).inkIn(22, 47, 6, 6) > 20);

        // Ends without a name show their role buttons, an empty multiplicity its button, 16 along
        // the last segment from the last point and on its right, half a button off the line.
        List<ActivityNodeBadge> tools = view.getTools();
        assertEquals(3, tools.size());
        assertEquals(Arrays.asList("SetAssociationRoleA", "SetAssociationRoleB", "SetMode%SetMultiplicityMode"),
                Arrays.asList(tools.get(0).getCommand(), tools.get(1).getCommand(), tools.get(2).getCommand()));
        ActivityNodeBadge multiplicity = tools.get(2);
        // The last point is (200, 50), so 16 back along the segment is x 184, and 16 to the side
        // is y 34. The button is centred there, so its corner is half its width left and half its
        // height up from (184, 34).
        assertEquals(new Point2(184 - multiplicity.getWidth() / 2, 50 - 16 - multiplicity.getHeight() / 2),
                multiplicity.getLocation());
        assertTrue(multiplicity.isVisible());
        // Once the multiplicity has a text, its button goes.
        line.getMultiplicityLabels().get(1).setLabel("*");
        line.setDepth(1);
        assertFalse(view.getTools().contains(multiplicity));
        assertEquals("*", view.multiB.getText());
        // An association path is drawn as the association is.
        assertEquals(ArrowFigure.END_UNNAVIGABLE_FILLED_DIAMOND, new AssociationPathView(
                (net.dalvavo.jmodel.AssociationPathPresentation) copyInto(FACTORY.createAssociationPathPresentation(),
                        line)).lineView.getEndDecoration(0));
    }

    /**
     * Copies only the model element and the point list, not labels or ends. It returns the
     * argument typed as AssociationPresentation, so the caller casts back to the path type.
     */
    private static AssociationPresentation copyInto(AssociationPresentation path, AssociationPresentation line) {
        path.setModelElement(line.getModelElement());
        path.setPoints(line.getPoints());
        return path;
    }

    @Test
    void theNameArrowPointsTheWayTheNameReads() {
        // Both ends are navigable and unaggregated, so the only triangle the test reads is the
        // name arrow, not an end head.
        Association association = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "b", 1, 1, stock, true,
                AggregationKind.NONE_LITERAL, "a", 1, 1);
        // (3, 1) lies within 45 degrees of +x: the arrow points right of the name label at
        // (100, 40), 40 x 16; (1, 3) does not: it points down.
        AssociationPresentation line = PartLookupTest.association(association, null, null, new Point2(50, 50),
                new Point2(350, 150));
        // The label presentation is 40 x 16, as the test's comment states, so at (100, 40) it
        // spans x 100..140 and y 40..56, with its centre at (120, 48).
        line.getNameLabel().setLocation(new Point2(100, 40));
        line.setNameArrowVisible(true);
        AssociationEdgeView view = new AssociationEdgeView(line);
        // The line runs (300, 100), i.e. (3, 1), within 45 degrees of +x, so the arrow points
        // right: its base stands at x 144, 4 past the label's right edge, spans y 43..53 around
        // the centre 48, and its tip reaches x 154.
        assertArrayEquals(new Point2[] {new Point2(144, 43), new Point2(144, 53), new Point2(154, 48)},
                view.arrowHead.getPoints());
        assertTrue(view.arrowHead.isVisible());
        // The new direction (100, 300), i.e. (1, 3), is steeper than 45 degrees, so the arrow
        // points down: its base at y 60 is 4 below the label's bottom 56, spans x 115..125 around
        // 120, and its tip is at y 70.
        line.setPoints(Arrays.asList(new Point2(50, 50), new Point2(150, 350)));
        assertArrayEquals(new Point2[] {new Point2(115, 60), new Point2(125, 60), new Point2(120, 70)},
                view.arrowHead.getPoints());
        // A name read the other way turns the arrow round: up.
        line.setNameDirection(1);
        assertArrayEquals(new Point2[] {new Point2(125, 36), new Point2(115, 36), new Point2(120, 26)},
                view.arrowHead.getPoints());
    }

    @Test
    void includeAndExtendAreDashedArrowsWithTheirKeywords() {
        UseCase buy = (UseCase) model.createPackagedElement("Buy", UMLPackage.Literals.USE_CASE);
        UseCase pay = (UseCase) model.createPackagedElement("Pay", UMLPackage.Literals.USE_CASE);
        UMLDiagram diagram = FACTORY.createUMLUseCaseDiagram();
        // Runs from (300, 50) to (100, 50), so decoration 1 at the first point sits at the
        // included end's side of the drawing.
        PathPresentation include = line(diagram, FACTORY.createIncludePresentation(), buy.createInclude(null, pay),
                new Point2(300, 50), new Point2(100, 50));
        PathPresentation extend = line(diagram, FACTORY.createExtendPresentation(), pay.createExtend(null, buy),
                new Point2(50, 100), new Point2(50, 250));
        PartLookup view = new PartLookup(diagram);
        // Include and extend share the same head and the 4/4 dash; only their keyword labels tell
        // them apart.
        for (PathPresentation dashed : Arrays.asList(include, extend)) {
            RelationEditor relation = viewOf(view, dashed);
            assertEquals("1/0", ends(relation));
            assertArrayEquals(new float[] {4f, 4f}, relation.lineView.getDashStyle());
        }
        // Name labels without text of their own show the relations' keywords.
        assertEquals("\u00abinclude\u00bb", ((IncludeView) viewOf(view, include)).labelFigure.getText());
        // Added after the first PartLookup was built, so a second PartLookup is needed for the
        // usage to get a view; the two boxes give it a source and a target.
        PathPresentation usage = line(diagram, FACTORY.createUsagePresentation(), shop.createUsage(stock),
                new Point2(300, 150), new Point2(100, 150));
        usage.setSource(node(diagram, FACTORY.createClassifierPresentation(), shop, 300, 130));
        usage.setTarget(node(diagram, FACTORY.createClassifierPresentation(), stock, 0, 130));
        assertEquals("\u00abuse\u00bb", ((UsageDiagramView) viewOf(new PartLookup(diagram), usage)).nameLabel.getText());
        // Renders the first PartLookup, which has no usage view, so the ink counted in this strip
        // under y 50 comes from the relations built before it.
        assertTrue(Painting.of(view, 320, 260).inkIn(110, 54, 60, 16) > 20, "the keyword is drawn");
    }

    @Test
    void flowsShowTheirGuardsAndWeightsAndAPartitionItsHeader() {
        Activity activity = (Activity) model.createPackagedElement("Sell", UMLPackage.Literals.ACTIVITY);
        // Two opaque actions joined by a control flow whose guard is the string "paid"; the view
        // wraps a guard in brackets.
        ActivityNode take = activity.createOwnedNode("Take", UMLPackage.Literals.OPAQUE_ACTION);
        ActivityNode ship = activity.createOwnedNode("Ship", UMLPackage.Literals.OPAQUE_ACTION);
        ControlFlow paid = (ControlFlow) activity.createEdge(null, UMLPackage.Literals.CONTROL_FLOW);
        paid.setSource(take);
        paid.setTarget(ship);
        ((LiteralString) paid.createGuard(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("paid");
        // The object flow keeps its name "parcels" and carries an integer weight of 2, which the
        // view shows in place of the label's own text.
        ObjectFlow parcels = (ObjectFlow) activity.createEdge("parcels", UMLPackage.Literals.OBJECT_FLOW);
        ((LiteralInteger) parcels.createWeight(null, null, UMLPackage.Literals.LITERAL_INTEGER)).setValue(2);
        ActivityPartition lane = activity.createPartition("Store");
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // The partition starts as a 100 x 50 node at (100, 50) and is then resized; it lies
        // horizontally with a header 50 wide.
        ActivityPartitionPresentation partition = node(diagram, FACTORY.createActivityPartitionPresentation(), lane,
                100, 50);
        partition.setHorizontal(true);
        partition.setSize(500, 200);
        partition.setHeaderSize(50);
        PathPresentation paidLine = line(diagram, FACTORY.createControlFlowPresentation(), paid, new Point2(200, 100),
                new Point2(400, 100));
        ObjectFlowPresentation parcelLine = line(diagram, FACTORY.createObjectFlowPresentation(), parcels,
                new Point2(200, 200), new Point2(400, 200));
        // The weight label's stored text is "{weight=2}", yet the view shows "2", so the element's
        // weight takes the place of the stored text.
        parcelLine.setWeightLabel(PartLookupTest.label(300, 205, "{weight=2}"));

        PartLookup view = new PartLookup(diagram);
        ControlFlowView paidView = viewOf(view, paidLine);
        // Control and object flows both put decoration 1 at the last point, the target, and none
        // at the source.
        assertEquals("0/1", ends(paidView));
        assertEquals("[paid]", paidView.nameLabel.getText());
        ObjectFlowView parcelView = viewOf(view, parcelLine);
        assertEquals("0/1", ends(parcelView));
        assertEquals("parcels", parcelView.nameLabel.getText());
        BindingLabelFigure weight = labelOf(parcelView, parcelLine.getWeightLabel());
        assertEquals("2", weight.getText());
        // The weight figure keeps the label's place (300, 205) and the 40 x 16 size the assertion
        // expects.
        assertEquals(new Area(300, 205, 40, 16), weight.getBounds());

        // A horizontal partition at (100, 50), 500 long and 200 across: its left line runs across
        // it, the divider follows the header (50) and the bottom line closes it at x = 600.
        ActivityPartitionView lane2 = (ActivityPartitionView) view.getChildren().get(3);
        // Worked from (100, 50) with a size of 500 x 200 and a header of 50: the left line is x
        // 100 from y 50 to 250, the divider x 150, and the bottom line x 600; the header frame is
        // the 50 x 200 strip at the left.
        assertArrayEquals(new Point2[] {new Point2(100, 50), new Point2(100, 250)}, lane2.leftLine.getPoints());
        assertArrayEquals(new Point2[] {new Point2(150, 50), new Point2(150, 250)}, lane2.dividerLine.getPoints());
        assertArrayEquals(new Point2[] {new Point2(600, 50), new Point2(600, 250)}, lane2.bottomLine.getPoints());
        assertEquals(new Area(100, 50, 50, 200), lane2.frame.getBounds());
        // Its name turns a quarter to read upwards in the header; laid out again, it stays there.
        assertEquals("Store", lane2.label.getText());
        // A second update must not turn the name again; the checks below run after it to prove the
        // quarter turn is applied once.
        lane2.update();
        Point2 turned = new Point2();
        // Transforms the point 30 right of the label's origin; it comes out 30 above the origin at
        // the same x, which is a quarter turn so the text reads upwards. The 1e-9 tolerance allows
        // for rounding in the transform.
        lane2.label.getTransform().transform(new Point2(lane2.label.getX() + 30, lane2.label.getY()), turned);
        assertEquals(lane2.label.getX(), turned.x, 1e-9);
        assertEquals(lane2.label.getY() - 30, turned.y, 1e-9);
        Painting painting = Painting.of(view, 620, 260);
        // The header strip x 105..145 must hold ink, showing the turned name draws inside the
        // 50-wide header.
        assertTrue(painting.inkIn(105, 60, 40, 180) > 30, "the name in the header");
        // A patch just before the control flow's target (400, 100) must be inked, where its head
        // is drawn.
        assertTrue(painting.inkIn(380, 95, 20, 10) > 15, "the arrow at the target");
    }

    @Test
    void anEdgeAtAnObjectNodeShowsStreamAndAFlowWithoutAWeightShowsItsWeightLabel() {
        Activity activity = (Activity) model.createPackagedElement("Sell", UMLPackage.Literals.ACTIVITY);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // The object node is a central buffer node; the edge leaving it from (100, 25) is what
        // makes the stream label visible.
        RectPresentation parcel = node(diagram, FACTORY.createObjectNodePresentation(),
                activity.createOwnedNode("Parcel", UMLPackage.Literals.CENTRAL_BUFFER_NODE), 0, 0);
        RectPresentation ship = node(diagram, FACTORY.createActionPresentation(),
                activity.createOwnedNode("Ship", UMLPackage.Literals.OPAQUE_ACTION), 300, 0);
        // A generic activity edge presentation, holding an object flow named "hand over", runs
        // from the object node's right edge to the action's left edge.
        ActivityEdgePresentation edge = line(diagram, FACTORY.createActivityEdgePresentation(),
                activity.createEdge("hand over", UMLPackage.Literals.OBJECT_FLOW), new Point2(100, 25), new Point2(300, 25));
        edge.setSource(parcel);
        edge.setTarget(ship);
        ObjectFlowPresentation carry = line(diagram, FACTORY.createObjectFlowPresentation(),
                activity.createEdge("carry", UMLPackage.Literals.OBJECT_FLOW), new Point2(100, 150), new Point2(300, 150));
        // The "carry" flow has no weight of its own, so this stored text is what its view must
        // show unchanged.
        carry.setWeightLabel(PartLookupTest.label(200, 155, "{weight=3}"));

        PartLookup view = new PartLookup(diagram);
        // The edge view's stream label is a field of ActivityEdgeFigure, so the view found by
        // viewOf is cast to that type.
        BindingLabelFigure stream = ((ActivityEdgeFigure) viewOf(view, edge)).streamLabel;
        assertTrue(stream.isVisible());
        assertEquals("{stream}", stream.getText());
        // The flow has no weight of its own: its label shows the text it was given.
        assertEquals("{weight=3}", labelOf(viewOf(view, carry), carry.getWeightLabel()).getText());
    }

    @Test
    void aPartitionNameIsDrawnWithoutABox() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        ActivityPartitionPresentation partition = node(diagram, FACTORY.createActivityPartitionPresentation(),
                UMLFactory.eINSTANCE.createActivity().createPartition("Store"), 100, 50);
        // A 200 x 300 vertical partition; only its name label is rendered, at 400 x 400, so no
        // other figure can add ink.
        partition.setSize(200, 300);
        ActivityPartitionView lane = new ActivityPartitionView(partition);
        Area name = lane.label.getBounds();
        Painting painting = Painting.of(lane.label, 400, 400);
        // Ink somewhere inside the name's bounds shows the text is drawn, while a blank top-left
        // corner shows no frame is drawn around it.
        assertTrue(painting.inkIn((int) name.x, (int) name.y, (int) name.width, (int) name.height) > 10, "the name");
        assertFalse(painting.inked((int) name.x, (int) name.y), "a corner of its bounds");
    }

    @Test
    void theArrowTypeOfAFlowOrATransitionPutsTheHeadsAtItsEnds() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation both = line(diagram, FACTORY.createControlFlowPresentation(),
                UMLFactory.eINSTANCE.createControlFlow(), new Point2(20, 20), new Point2(200, 20));
        // The style map's arrow type replaces the head each kind would draw by default: both ends
        // for the control flow, none for the transition.
        both.getStyleMap().put(LineStyle.LINE_ARROW_TYPE, LineStyle.BOTH_ARROW);
        PathPresentation none = line(diagram, FACTORY.createTransitionPresentation(),
                UMLFactory.eINSTANCE.createTransition(), new Point2(20, 80), new Point2(200, 80));
        none.getStyleMap().put(LineStyle.LINE_ARROW_TYPE, LineStyle.NO_ARROW);
        PartLookup view = new PartLookup(diagram);
        assertEquals("1/1", ends(viewOf(view, both)));
        assertEquals("0/0", ends(viewOf(view, none)));
    }

    @Test
    void aFlowsLineColourAndAFinalNodesBorderColourColourThem() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation flow = line(diagram, FACTORY.createControlFlowPresentation(),
                UMLFactory.eINSTANCE.createControlFlow(), new Point2(20, 20), new Point2(200, 20));
        // Colours are written as "#RRGGBB" strings; red goes on the flow's line and blue on the
        // final node's border key, "border_color".
        flow.getStyleMap().put(ViewStyles.LINE_COLOR, "#FF0000");
        RectPresentation end = node(diagram, FACTORY.createActivityFinalNodePresentation(),
                UMLFactory.eINSTANCE.createActivityFinalNode(), 20, 60);
        // Resized to 30 x 30 at (20, 60), so its left edge at x 20 crosses y 75, the middle of its
        // height, where the blue is read.
        end.setSize(30, 30);
        end.getStyleMap().put("border_color", "#0000FF");
        // A colour that does not decode is left out: the default stands.
        line(diagram, FACTORY.createControlFlowPresentation(), UMLFactory.eINSTANCE.createControlFlow(),
                new Point2(100, 100), new Point2(200, 100)).getStyleMap().put(ViewStyles.LINE_COLOR, "reddish");
        line(diagram, FACTORY.createControlFlowPresentation(), UMLFactory.eINSTANCE.createControlFlow(),
                new Point2(100, 110), new Point2(200, 110)).getStyleMap().put(ViewStyles.LINE_COLOR, "#zz0000");
        Painting painting = Painting.of(new PartLookup(diagram), 220, 120);
        assertEquals(java.awt.Color.RED, painting.at(100, 20));
        assertEquals(java.awt.Color.BLUE, painting.at(20, 75));
        assertEquals(java.awt.Color.BLACK, painting.at(150, 100));
        assertEquals(java.awt.Color.BLACK, painting.at(150, 110));
    }

    @Test
    void aPaddingThatDoesNotDecodeReadsAsTheDefault() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        org.eclipse.uml2.uml.Interface payable = model.createOwnedInterface("Payable");
        PathPresentation pays = line(diagram, FACTORY.createRealizationPresentation(),
                stock.createInterfaceRealization("pays", payable), new Point2(20, 20), new Point2(200, 20));
        // The name label sizes itself to its text, so its width shows the padding applied around
        // that text.
        pays.getNameLabel().setAutoSize(true);
        ClassifierPresentation shopBox = node(diagram, FACTORY.createClassifierPresentation(), shop, 20, 60);
        pays.setSource(node(diagram, FACTORY.createClassifierPresentation(), payable, 300, 160));
        net.dalvavo.jmodel.PortPresentation power = node(diagram, FACTORY.createPortPresentation(),
                shop.createOwnedPort("power", null), 112, 70);
        power.setParent(shopBox);
        power.setNameLabel(PartLookupTest.label(130, 52, null));
        RectPresentation rectangle = node(diagram, FACTORY.createRectPresentation(), null, 200, 60);
        // "wide" is not a number and "2,2" is a pair; the port and rectangle get paddings too, but
        // only the relation's name label is measured.
        pays.getStyleMap().put(ViewStyles.PADDING, "wide");
        power.getStyleMap().put(ViewStyles.PADDING, "2,2");
        rectangle.getStyleMap().put(ViewStyles.PADDING, "wide");
        PartLookup view = new PartLookup(diagram);
        // the name keeps the default room of 2 on each side of its text
        BindingLabelFigure name = labelOf(viewOf(view, pays), pays.getNameLabel());
        // The default room is 2 on each side, so the figure is the text width plus 4; the 0.01
        // tolerance absorbs fractional text widths.
        assertEquals(name.getTextWidth() + 4, name.getBounds().width, 0.01);
    }

    @Test
    void aLineWidthInTheStyleMapTakesThePlaceOfARelationsDefault() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation wide = line(diagram, FACTORY.createControlFlowPresentation(),
                UMLFactory.eINSTANCE.createControlFlow(), new Point2(20, 20), new Point2(200, 20));
        // Width "5" is a whole number and takes effect; the second line has no width set, and the
        // third's "2.5" does not decode as a whole number.
        wide.getStyleMap().put(LineStyle.LINE_WIDTH, "5");
        line(diagram, FACTORY.createControlFlowPresentation(), UMLFactory.eINSTANCE.createControlFlow(),
                new Point2(20, 60), new Point2(200, 60));
        // a width that does not decode as a whole number reads as the default
        line(diagram, FACTORY.createControlFlowPresentation(), UMLFactory.eINSTANCE.createControlFlow(),
                new Point2(20, 80), new Point2(200, 80)).getStyleMap().put(LineStyle.LINE_WIDTH, "2.5");
        // Each 1-pixel column 16 high across a line counts how many pixels it inks: 5 for width 5,
        // and 3 for the default width 2, whose smoothed edges spill into a third pixel.
        Painting painting = Painting.of(new PartLookup(diagram), 220, 100);
        // Across the middle: five pixels for the width set, the default two smoothed over three.
        assertEquals(5, painting.inkIn(105, 12, 1, 16));
        assertEquals(3, painting.inkIn(105, 52, 1, 16));
        assertEquals(3, painting.inkIn(105, 72, 1, 16));
    }

    @Test
    void aLineWidthAndALineTypeReadTheSameForEveryKindOfLine() {
        PathPresentation flow = FACTORY.createControlFlowPresentation();
        // The leading space in " 4" is accepted, so the value reads as 4 and does not fall back to
        // the default.
        flow.getStyleMap().put(LineStyle.LINE_WIDTH, " 4");
        flow.getStyleMap().put(LineStyle.LINE_TYPE, LineStyle.DASH2);
        // LineStyle and ViewStyles read the same presentation, giving the whole number 4 and the
        // float 4f, and the DASH2 type gives the dash array of dashesOf(2).
        assertEquals(4, LineStyle.getLineWidth(flow));
        assertEquals(4f, ViewStyles.getPenWidth(flow));
        assertArrayEquals(ArrowFigure.dashesOf(2), ViewStyles.getDashStyle(flow));
    }

    @Test
    void anActivityEdgeOfNoFlowKindDrawsItsHeadAndItsLineType() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // A generic activity edge holding a control flow; the style map's DASH2 is the only style
        // set.
        ActivityEdgePresentation edge = line(diagram, FACTORY.createActivityEdgePresentation(),
                UMLFactory.eINSTANCE.createControlFlow(), new Point2(20, 20), new Point2(200, 20));
        edge.getStyleMap().put(LineStyle.LINE_TYPE, LineStyle.DASH2);
        ActivityEdgeFigure view = viewOf(new PartLookup(diagram), edge);
        // One head at the last point, like a control flow; DASH2 comes out as 10 on and 5 off.
        assertEquals("0/1", ends(view));
        assertArrayEquals(new float[] {10f, 5f}, view.lineView.getDashStyle());
    }

    @Test
    void anActivityEdgeRoundsItsBends() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // Three points make one right-angle bend at (100, 20): along the top to the right, then
        // down.
        ActivityEdgePresentation edge = line(diagram, FACTORY.createActivityEdgePresentation(),
                UMLFactory.eINSTANCE.createControlFlow(), new Point2(20, 20), new Point2(100, 20),
                new Point2(100, 100));
        Painting painting = Painting.of(viewOf(new PartLookup(diagram), edge), 120, 120);
        // An arc of radius 5 cuts the bend: its corner stays blank, the arc inside it is drawn.
        assertEquals(0, painting.inkIn(99, 18, 3, 2));
        assertTrue(painting.inkIn(97, 20, 3, 3) > 0);
    }

    @Test
    void aTransitionShowsItsTriggerGuardAndEffect() {
        StateMachine machine = UMLFactory.eINSTANCE.createStateMachine();
        Region region = machine.createRegion("r");
        State idle = (State) region.createSubvertex("Idle", UMLPackage.Literals.STATE);
        State busy = (State) region.createSubvertex("Busy", UMLPackage.Literals.STATE);
        // The transition has no name; its label text comes entirely from its trigger, guard and
        // effect.
        Transition transition = region.createTransition(null);
        transition.setSource(idle);
        transition.setTarget(busy);
        transition.createTrigger("order");
        Constraint guard = transition.createGuard("g");
        ((LiteralString) guard.createSpecification(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("in stock");
        transition.createEffect("reserve", UMLPackage.Literals.OPAQUE_BEHAVIOR);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation line = line(diagram, FACTORY.createTransitionPresentation(), transition, new Point2(20, 50),
                new Point2(300, 50));
        // The label is made 160 x 16 so the whole text "order [in stock] / reserve" fits in the
        // region the painting check reads.
        line.getNameLabel().setSize(160, 16);
        TransitionFigure view = viewOf(new PartLookup(diagram), line);
        assertEquals("0/1", ends(view));
        // Trigger name, then the guard in brackets, then a slash and the effect's name, all
        // separated by single spaces.
        assertEquals("order [in stock] / reserve", view.labelFigure.getText());
        assertTrue(Painting.of(view, 320, 80).inkIn(30, 54, 150, 16) > 100);
        // The dash2 line type dashes it with long dashes.
        line.getStyleMap().put(LineStyle.LINE_TYPE, LineStyle.DASH2);
        // The style change itself is not read back until setDepth fires a change; the line view
        // then reports DASH2's 10-on 5-off dashes.
        line.setDepth(1);
        assertArrayEquals(new float[] {10f, 5f}, view.lineView.getDashStyle());
        // The railway line type adds an arrow line, filled in the grey of the muted line style.
        line.getStyleMap().put(LineStyle.LINE_TYPE, LineStyle.RAILWAY);
        // Another depth change, to 2, makes the view read the railway type, which adds a figure
        // whose class is exactly ArrowFigure.
        line.setDepth(2);
        // The exact class comparison skips any subclass of ArrowFigure among the children;
        // findFirst().get() throws if no such figure was added.
        assertEquals(java.awt.Color.GRAY, view.getChildren().stream().filter(c -> c.getClass() == ArrowFigure.class)
                .findFirst().get().getFillColor());
    }

    /**
     * Makes a named message of the given sort with two occurrence specifications in the
     * interaction, one covering each lifeline. The fragment on from becomes the send event and the
     * other the receive event. If from and to are the same lifeline, both passes take the send
     * branch, so the second event replaces the first as send and no receive event is set.
     */
    private static Message message(Interaction interaction, String name, MessageSort sort, Lifeline from, Lifeline to) {
        Message message = interaction.createMessage(name);
        message.setMessageSort(sort);
        for (Lifeline lifeline : Arrays.asList(from, to)) {
            MessageOccurrenceSpecification event = (MessageOccurrenceSpecification) interaction.createFragment(null,
                    UMLPackage.Literals.MESSAGE_OCCURRENCE_SPECIFICATION);
            event.getCovereds().add(lifeline);
            event.setMessage(message);
            if (lifeline == from) {
                message.setSendEvent(event);
            } else {
                message.setReceiveEvent(event);
            }
        }
        return message;
    }

    @Test
    void messagesDrawTheirSortAndOfferContentAssistAndADurationMeasuresBothWays() {
        Interaction interaction = (Interaction) model.createPackagedElement("Buy", UMLPackage.Literals.INTERACTION);
        Lifeline client = interaction.createLifeline("client");
        Lifeline server = interaction.createLifeline("server");
        UMLDiagram diagram = FACTORY.createUMLSequenceDiagram();
        // sort, head at the receiving end, dashes
        Object[][] cases = {
            {MessageSort.SYNCH_CALL_LITERAL, ArrowFigure.END_FILLED_ARROW, null},
            {MessageSort.ASYNCH_CALL_LITERAL, ArrowFigure.END_OPEN_ARROW, null},
            {MessageSort.REPLY_LITERAL, ArrowFigure.END_OPEN_ARROW, new float[] {10f, 5f}},
            {MessageSort.CREATE_MESSAGE_LITERAL, ArrowFigure.END_OPEN_ARROW, new float[] {10f, 5f}},
        };
        PathPresentation[] lines = new PathPresentation[cases.length];
        // Lines are stacked 40 apart, at y 50, 90, 130 and 170, each from x 50 to 250, and named
        // "m0()" to "m3()".
        for (int i = 0; i < cases.length; i++) {
            MessageSort sort = (MessageSort) cases[i][0];
            lines[i] = line(diagram, FACTORY.createSequenceMessagePresentation(),
                    message(interaction, "m" + i + "()", sort, client, server), new Point2(50, 50 + 40 * i),
                    new Point2(250, 50 + 40 * i));
        }
        // The duration constraint runs down from (20, 50) to (20, 90), beside the first two
        // messages.
        PathPresentation duration = line(diagram, FACTORY.createDurationConstraintPresentation(),
                interaction.createOwnedRule("d", UMLPackage.Literals.DURATION_CONSTRAINT), new Point2(20, 50),
                new Point2(20, 90));
        // A constraint on a message shows its specification, a constraint without one its name.
        Constraint stocked = interaction.createOwnedRule("c1");
        // The constraint is tied to the first message's element, and its opaque expression body
        // "in stock" becomes the label text, wrapped in braces.
        stocked.getConstrainedElements().add(lines[0].getModelElement());
        ((OpaqueExpression) stocked.createSpecification(null, null, UMLPackage.Literals.OPAQUE_EXPRESSION)).getBodies()
                .add("in stock");
        // An extra label at (60, 30) on the first message, bound to the constraint, which is what
        // shows "{in stock}".
        lines[0].addLabel(PartLookupTest.label(60, 30, null));
        lines[0].getLabelAt(0).setModelElement(stocked);
        PartLookup view = new PartLookup(diagram);
        assertEquals("{in stock}", labelOf(viewOf(view, lines[0]), lines[0].getLabelAt(0)).getText());
        // The duration constraint has no specification, so its name label shows its name "d".
        assertEquals("d", labelOf(viewOf(view, duration), duration.getNameLabel()).getText());
        for (int i = 0; i < cases.length; i++) {
            SequenceMessageFigure message = viewOf(view, lines[i]);
            // No message draws a head at the sending end, and only the synchronous call has a
            // filled head.
            assertEquals("0/" + cases[i][1], ends(message));
            assertArrayEquals((float[]) cases[i][2], message.lineView.getDashStyle());
            assertEquals("m" + i + "()", message.nameLabel.getText());
            // Content assist on the name, except for a reply.
            assertTrue(message.nameLabel instanceof TextFieldElement);
            // Every message's name label is a TextFieldElement; it has a matcher for content
            // assist except when the message is a reply.
            assertEquals(cases[i][0] != MessageSort.REPLY_LITERAL, ((TextFieldElement) message.nameLabel).getMatcher() != null);
        }
        // A duration constraint shows the measure decoration at both ends, whichever way it is
        // drawn.
        assertEquals(ArrowFigure.END_MEASURE + "/" + ArrowFigure.END_MEASURE, ends(viewOf(view, duration)));

        SequenceMessageFigure call = viewOf(view, lines[0]);
        // Highlighting one message view alone, then rendering only that view, puts the highlight
        // colour at (150, 50), the middle of its line.
        call.setHighlighted(true);
        Painting painting = Painting.of(call, 300, 100);
        assertEquals(ChildFigure.HIGHLIGHT_COLOR, painting.at(150, 50));
        // The patch 240..250, 45..55 just before the end point (250, 50) must be inked, where the
        // filled head sits.
        assertTrue(painting.inkIn(240, 45, 10, 10) > 30, "the filled head");
    }

    @Test
    void connectorsAndLinksJoinTheirEnds() {
        org.eclipse.uml2.uml.Class till = model.createOwnedClass("Till", false);
        // Both ends of "serves" are navigable and 1..1; the connector and the link below are typed
        // by or classified by this association.
        Association serves = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "till", 1, 1, till, true,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        // Two parts of Stock, typed by Shop and Till, become the connector's end roles, in that
        // order.
        Property shopPart = stock.createOwnedAttribute("s", shop);
        Property tillPart = stock.createOwnedAttribute("t", till);
        Connector connector = stock.createOwnedConnector("serves");
        connector.setType(serves);
        connector.createEnd().setRole(shopPart);
        connector.createEnd().setRole(tillPart);
        InstanceSpecification link = (InstanceSpecification) model.createPackagedElement("l",
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        // The link has one slot per member end of the association, each slot defined by that end.
        link.getClassifiers().add(serves);
        for (Property end : serves.getMemberEnds()) {
            link.createSlot().setDefiningFeature(end);
        }
        // The same two paths are added to a class diagram and to a communication diagram; only the
        // connector's view class differs between them.
        for (UMLDiagram diagram : Arrays.asList(FACTORY.createUMLClassDiagram(),
                (UMLDiagram) FACTORY.createUMLCommunicationDiagram())) {
            PathPresentation connectorLine = line(diagram, FACTORY.createConnectorPresentation(), connector,
                    new Point2(20, 50), new Point2(220, 50));
            PathPresentation linkLine = line(diagram, FACTORY.createInstanceSpecificationLinkPresentation(), link,
                    new Point2(20, 150), new Point2(220, 150));
            for (PathPresentation ends : Arrays.asList(connectorLine, linkLine)) {
                for (int i = 0; i < 2; i++) {
                    // Role labels go 18 above each end at x 30 and x 180; only the connector also
                    // gets multiplicity labels with text "1", 2 below the line.
                    PartLookupTest.label(ends.getRoleLabels().get(i), 30 + 150 * i, ends.getStartPoint().y - 18, null);
                    if (ends == connectorLine) {
                        PartLookupTest.label(ends.getMultiplicityLabels().get(i), 30 + 150 * i,
                                ends.getStartPoint().y + 2, "1");
                    }
                }
            }
            PartLookup view = new PartLookup(diagram);
            RelationEditor connectorView = viewOf(view, connectorLine);
            // In a communication diagram the connector is drawn by ConnectorFigure, in any other
            // diagram by ConnectorView; the exact classes are compared, not instanceof.
            assertEquals(diagram instanceof net.dalvavo.jmodel.UMLCommunicationDiagram ? ConnectorFigure.class
                    : ConnectorView.class, connectorView.getClass());
            assertEquals("serves", connectorView.nameLabel.getText());
            assertArrayEquals(new Point2[] {new Point2(20, 50), new Point2(220, 50)}, connectorView.lineView.getPoints());
            InstanceSpecificationLinkView linkView = viewOf(view, linkLine);
            assertArrayEquals(new Point2[] {new Point2(20, 150), new Point2(220, 150)}, linkView.lineView.getPoints());
            // A link draws no head at either end, though both association ends are navigable.
            assertEquals("0/0", ends(linkView));
            // The strip x 100..140 across the link at y 150 must be inked, showing the link's line
            // is painted.
            assertTrue(Painting.of(view, 240, 200).inkIn(100, 149, 40, 3) > 30);
        }
    }

    @Test
    void aLinkWhoseRoleLabelsNameTheAssociationEndsKeepsItsSlots() {
        // Both ends navigable and 1..1, named "stock" and "shop", so the text read below is a name
        // that comes only from the association end.
        Association serves = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "stock", 1, 1, stock, true,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        InstanceSpecification link = (InstanceSpecification) model.createPackagedElement("l",
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        link.getClassifiers().add(serves);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation linkLine = line(diagram, FACTORY.createInstanceSpecificationLinkPresentation(), link,
                new Point2(20, 50), new Point2(220, 50));
        for (int i = 0; i < 2; i++) {
            Property end = serves.getMemberEnds().get(i);
            link.createSlot().setDefiningFeature(end);
            // Each role label is bound to the association end of the same index, not to a slot;
            // the slot is created in the same pass so slot i is defined by end i.
            PartLookupTest.label(linkLine.getRoleLabels().get(i), 30 + 150 * i, 30, null).setModelElement(end);
        }
        InstanceSpecificationLinkView view = viewOf(new PartLookup(diagram), linkLine);
        // The view still swaps the label's model for the link's slot 1, the slot whose defining
        // feature is end 1, while the text stays end 1's name.
        assertEquals(link.getSlots().get(1),
                ((net.dalvavo.jmodel.PresentationModel) view.targetEndLabel.getModel()).getModelElement());
        assertEquals(serves.getMemberEnds().get(1).getName(), view.targetEndLabel.getText());
    }

    @Test
    void aLinksRolesAndArrowheadStandAtTheInstancesItsSlotsHoldWhicheverWayItIsDrawnOrItsSlotsLie() {
        org.eclipse.uml2.uml.Class person = model.createOwnedClass("Person", false);
        org.eclipse.uml2.uml.Class vehicle = model.createOwnedClass("Vehicle", false);
        // Only the "job" end is navigable, so one end of the link gets a head; the
        // self-association has neither end navigable.
        Association services = person.createAssociation(true, AggregationKind.NONE_LITERAL, "job", 1, 1, vehicle,
                false, AggregationKind.NONE_LITERAL, "technician", 1, 1);
        Association mentors = person.createAssociation(false, AggregationKind.NONE_LITERAL, "mentee", 1, 1, person,
                false, AggregationKind.NONE_LITERAL, "mentor", 1, 1);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        List<Presentation> nodes = new java.util.ArrayList<Presentation>();
        // Three instance nodes, placed 200 apart by the list size when each is added: a Vehicle at
        // x 0 and two Persons at x 200 and 400.
        for (org.eclipse.uml2.uml.Class of : Arrays.asList(vehicle, person, person)) {
            InstanceSpecification instance = (InstanceSpecification) model.createPackagedElement(null,
                    UMLPackage.Literals.INSTANCE_SPECIFICATION);
            instance.getClassifiers().add(of);
            nodes.add(node(diagram, FACTORY.createInstanceSpecificationPresentation(), instance, 200 * nodes.size(), 20));
        }
        // the navigable end is the job's: the arrowhead (END_OPEN_ARROW) at the vehicle; the
        // person drawn from takes the first end of a self-association (its slot 0)
        String[][] cases = {{"0", "1", "job/technician 1/0"}, {"1", "0", "technician/job 0/1"},
            {"2", "1", "mentee/mentor 6/6"}};
        for (String[] drawn : cases) {
            // The link is made as the link-creation mode would make it between the two nodes, and
            // a new PartLookup is built each time, so each link is checked in a diagram that holds
            // the ones made before.
            PathPresentation link = (PathPresentation) net.dalvavo.jmodel.CreateMode.create("CreateLinkObjectMode",
                    nodes.get(Integer.parseInt(drawn[0])), nodes.get(Integer.parseInt(drawn[1])), null);
            InstanceSpecificationLinkView view = viewOf(new PartLookup(diagram), link);
            assertEquals(drawn[2], view.sourceEndLabel.getText() + "/" + view.targetEndLabel.getText() + " "
                    + ends(view));
        }
        // read from a file, whose slots may lie the other way: [technician = 1, job = 0] drawn 0 -> 1,
        // [mentee = 2, mentor = 1] drawn 1 -> 2, the element set before the source and the target
        Object[][] files = {{services, "technician", 1, "job", 0, "job/technician 1/0"},
            {mentors, "mentee", 2, "mentor", 1, "mentor/mentee 6/6"}};
        for (Object[] file : files) {
            InstanceSpecification instance = (InstanceSpecification) model.createPackagedElement(null,
                    UMLPackage.Literals.INSTANCE_SPECIFICATION);
            instance.getClassifiers().add((Association) file[0]);
            for (int i = 0; i < 2; i++) {
                org.eclipse.uml2.uml.Slot slot = instance.createSlot();
                // getMemberEnd looks the end up by name, with null for any type, so the slot's
                // defining feature is that named end.
                slot.setDefiningFeature(((Association) file[0]).getMemberEnd((String) file[1 + 2 * i], null));
                ((org.eclipse.uml2.uml.InstanceValue) slot.createValue(null, null, UMLPackage.Literals.INSTANCE_VALUE))
                        .setInstance((InstanceSpecification) nodes.get((Integer) file[2 + 2 * i]).getModelElement());
            }
            PathPresentation link = FACTORY.createInstanceSpecificationLinkPresentation();
            link.setModelElement(instance);
            // The source is the node held by the second slot, and the target the node held by the
            // first; for services that is node 0, the vehicle, to node 1, a person.
            link.setSource(nodes.get((Integer) file[4]));
            link.setTarget(nodes.get((Integer) file[2]));
            link.setPoints(Arrays.asList(new Point2(50, 70), new Point2(250, 70)));
            diagram.addPresentation(link);
            // Though the slots lie the other way, the services link reads "job/technician 1/0",
            // the same as the drawn case from node 0 to 1, so the roles follow the instances and
            // not the slot order.
            InstanceSpecificationLinkView view = viewOf(new PartLookup(diagram), link);
            assertEquals(file[5], view.sourceEndLabel.getText() + "/" + view.targetEndLabel.getText() + " "
                    + ends(view));
        }
    }

    @Test
    void anExtendShowsTheNoteOfItsConditionInItsFillColour() {
        UseCase buy = (UseCase) model.createPackagedElement("Buy", UMLPackage.Literals.USE_CASE);
        UseCase wrap = (UseCase) model.createPackagedElement("Wrap", UMLPackage.Literals.USE_CASE);
        UMLDiagram diagram = FACTORY.createUMLUseCaseDiagram();
        // Drawn upwards from (50, 250) to (50, 100); the fill colour in its style map is the one
        // used for the condition note.
        ExtendPresentation extend = line(diagram, FACTORY.createExtendPresentation(), wrap.createExtend(null, buy),
                new Point2(50, 250), new Point2(50, 100));
        extend.getStyleMap().put(ViewStyles.FILL_COLOR, "#FFFFCC");
        LabelPresentation note = PartLookupTest.label(80, 150, "Condition: {gift wanted}");
        // The note label spans (80, 150) to (230, 180); its stored text is what the view draws
        // inside it.
        note.setSize(150, 30);
        extend.setRelatedPresentation(note);
        extend.getNameLabel().setLocation(new Point2(60, 200));
        Painting painting = Painting.of(new PartLookup(diagram), 260, 260);
        // (226, 176) lies inside the note near its bottom-right corner, away from the text, so it
        // shows the fill colour.
        assertEquals(new java.awt.Color(0xFFFFCC), painting.at(226, 176));
        int text = 0;
        // Counts pixels over the note area whose red part is below 128; the light fill has full
        // red, so only text pixels are counted.
        for (int x = 80; x < 230; x++) {
            for (int y = 150; y < 180; y++) {
                text += painting.at(x, y).getRed() < 128 ? 1 : 0;
            }
        }
        assertTrue(text > 20, "the note's text is drawn");
        // and its name label its keyword, beside the note
        assertTrue(painting.inkIn(60, 200, 60, 16) > 20, "the keyword is drawn");
    }

    @Test
    void aMultiplicityLabelBoundToAnEndShowsTheEndsMultiplicity() {
        // Shop's end "branch" 0..* navigable, Stock's end "shop" 1..1 not navigable.
        Association has = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "branch", 0, -1, stock, false,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        AssociationPresentation line = PartLookupTest.association(has, null, null, new Point2(0, 50), new Point2(200, 50));
        // Each multiplicity label loses its text and is bound to the member end of the other
        // index: label 0 to end 1, label 1 to end 0.
        for (int end = 0; end < 2; end++) {
            line.getMultiplicityLabels().get(end).setLabel(null);
            line.getMultiplicityLabels().get(end).setModelElement(has.getMemberEnds().get(1 - end));
        }
        AssociationEdgeView view = new AssociationEdgeView(line);
        // Multiplicity B reads "0..*" from the branch end, next to role B's "branch", so the bound
        // end, not the stored text, sets each multiplicity.
        assertEquals("branch 0..*", view.roleB.getText() + " " + view.multiB.getText());
        assertEquals("shop 1", view.roleA.getText() + " " + view.multiA.getText());
    }

    @Test
    void aStereotypeWithoutALabelOfItsRelationShowsInOneMadeAboveTheName() {
        Association has = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "branch", 0, -1, stock, false,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        // The stereotype comes from a helper in ActivityNodeViewsTest and is shown as «manual».
        has.applyStereotype(ActivityNodeViewsTest.manual(model));
        AssociationPresentation line = FACTORY.createAssociationPresentation();
        line.setModelElement(has);
        line.setPoints(Arrays.asList(new Point2(0, 50), new Point2(200, 50)));
        // placeLabels is what creates the stereotype label at index 0; no name label is set here.
        line.placeLabels();
        BindingLabelFigure label = labelOf(new AssociationEdgeView(line), line.getLabelAt(0));
        assertTrue(label.isVisible());
        assertEquals("\u00abmanual\u00bb", label.getText());
        double height = line.getLineHeight();
        // The label starts at x 100, the middle of the 0..200 line, and its bottom is at y 32, so
        // its top is 32 minus one line height; its width is its text width.
        assertEquals(new Area(100, 32 - height, label.getWidth(), height), label.getBounds());
        assertEquals(line.getTextWidth("\u00abmanual\u00bb"), label.getWidth(), 1);
    }

    @Test
    void theRoleAndMultiplicityLabelsThatTheFactoryMakesShowTheirMemberEnds() {
        Association has = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "branch", 0, -1, stock, false,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        // Only the factory and placement are used: no labels are added by hand, so the labels read
        // below are the ones the factory made.
        AssociationPresentation line = FACTORY.createAssociationPresentation();
        line.setModelElement(has);
        line.setPoints(Arrays.asList(new Point2(0, 50), new Point2(200, 50)));
        AssociationEdgeView view = new AssociationEdgeView(line);
        assertEquals("branch 0..*", view.roleB.getText() + " " + view.multiB.getText());
        assertEquals("shop 1", view.roleA.getText() + " " + view.multiA.getText());
    }

    @Test
    void aWeightLabelWithoutTextShowsTheWeightOfItsFlow() {
        Activity activity = (Activity) model.createPackagedElement("Sell", UMLPackage.Literals.ACTIVITY);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // The same check runs for a control flow and an object flow, each with integer weight 2.
        for (EClass kind : Arrays.asList(UMLPackage.Literals.CONTROL_FLOW, UMLPackage.Literals.OBJECT_FLOW)) {
            ActivityEdge flow = activity.createEdge(null, kind);
            ((LiteralInteger) flow.createWeight(null, null, UMLPackage.Literals.LITERAL_INTEGER)).setValue(2);
            ActivityEdgePresentation flowLine = line(diagram, kind == UMLPackage.Literals.CONTROL_FLOW
                    ? FACTORY.createControlFlowPresentation() : FACTORY.createObjectFlowPresentation(), flow,
                    new Point2(20, 50), new Point2(220, 50));
            // A weight label with null text; the view must fill in "2" from the flow's weight.
            // Each pass builds a new PartLookup, because the diagram gains a line per pass.
            flowLine.setWeightLabel(PartLookupTest.label(100, 55, null));
            assertEquals("2", labelOf(viewOf(new PartLookup(diagram), flowLine), flowLine.getWeightLabel()).getText());
        }
    }

    @Test
    void aConstraintShowsItsTextInBracesInANoteAndOnARelation() {
        Constraint sized = model.createOwnedRule("sized");
        ((LiteralString) sized.createSpecification(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("size > 0");
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // A note for the constraint shows its literal specification in braces; the helper from
        // ClassDiagramViewsTest finds the label by that text.
        NoteView note = new NoteView(node(diagram, FACTORY.createNotePresentation(), sized, 20, 100));
        assertEquals("{size > 0}", ClassDiagramViewsTest.label(note, "{size > 0}").getText());
        Dependency refers = shop.createDependency(stock);
        // The constraint names the dependency among its constrained elements; that and the label's
        // element are what tie it to the line.
        sized.getConstrainedElements().add(refers);
        PathPresentation refersLine = line(diagram, FACTORY.createDependencyPresentation(), refers, new Point2(20, 50),
                new Point2(220, 50));
        LabelPresentation constraintLabel = PartLookupTest.label(100, 30, null);
        constraintLabel.setModelElement(sized);
        refersLine.addLabel(constraintLabel);
        RelationEditor view = viewOf(new PartLookup(diagram), refersLine);
        // The constraint label added to the dependency is the first of the view's extra labels and
        // shows the same braced text as the note.
        assertEquals("{size > 0}", view.getLabels().get(0).getText());
    }

    @Test
    void aStereotypeAndAConstraintOfARelationShowEachOnItsOwnLabelFromTheFactoryOrTheFile() {
        Dependency refers = shop.createDependency(stock);
        refers.applyStereotype(ActivityNodeViewsTest.manual(model));
        Constraint tide = model.createOwnedRule("tide");
        ((LiteralString) tide.createSpecification(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue("tide > 2m");
        // The dependency has both a stereotype and a constraint naming it, so two extra labels
        // compete for the space near the name.
        tide.getConstrainedElements().add(refers);
        // the name stands at 154; a label of the file's 20 above it, which the factory's one clears
        for (int fileLabels = 0; fileLabels <= 2; fileLabels++) {
            UMLDiagram diagram = FACTORY.createUMLClassDiagram();
            PathPresentation refersLine = line(diagram, FACTORY.createDependencyPresentation(), refers,
                    new Point2(20, 150), new Point2(220, 150));
            for (int i = 0; i < fileLabels; i++) {
                refersLine.addLabel(PartLookupTest.label(30, 134 - 30 * i, null));
            }
            // With 0, 1 or 2 labels already present, placeLabels must leave label 0 for the
            // stereotype and label 1 for the constraint.
            refersLine.placeLabels();
            RelationEditor view = viewOf(new PartLookup(diagram), refersLine);
            BindingLabelFigure stereotype = labelOf(view, refersLine.getLabelAt(0));
            BindingLabelFigure constraint = view.getLabels().get(0);
            assertEquals("\u00abmanual\u00bb", stereotype.getText());
            assertEquals(refersLine.getLabelAt(1), ((net.dalvavo.jmodel.PresentationModel) constraint.getModel())
                    .getPresentation());
            assertEquals("{tide > 2m}", constraint.getText());
            // The stereotype and constraint figures must not overlap, and counting every visible
            // label figure that meets the constraint's bounds must give 1, the constraint itself.
            assertFalse(stereotype.getBounds().intersects(constraint.getBounds()), fileLabels + " labels in the file");
            assertEquals(1, view.getChildren().stream().filter(figure -> figure instanceof BindingLabelFigure
                    && figure.isVisible() && figure.getBounds().intersects(constraint.getBounds())).count());
        }
    }

    @Test
    void anEdgeNameLabelWithoutTextPaintsNothingOverTheLine() {
        Activity activity = (Activity) model.createPackagedElement("Sell", UMLPackage.Literals.ACTIVITY);
        ObjectFlow flow = (ObjectFlow) activity.createEdge(null, UMLPackage.Literals.OBJECT_FLOW);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation flowLine = line(diagram, FACTORY.createObjectFlowPresentation(), flow, new Point2(20, 50),
                new Point2(220, 50));
        // The name label is moved over the line at (100, 42); the flow has no name, so the label
        // has no text.
        flowLine.getNameLabel().setLocation(new Point2(100, 42));
        // (120, 50) lies on the line under the empty label; it must still be inked, so the label
        // paints no background.
        assertTrue(Painting.of(new PartLookup(diagram), 240, 100).inked(120, 50), "the line shows through");
    }

    @Test
    void relationsFromTheFactoryHaveTheLabelsAndBoxesTheirViewsRead() {
        Association serves = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "stock", 1, 1, stock, true,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // Built straight from the factory, with no helper adding labels, to show the factory
        // already makes the role, multiplicity and name labels the views bind to.
        AssociationPresentation servesLine = FACTORY.createAssociationPresentation();
        servesLine.setModelElement(serves);
        servesLine.setPoints(Arrays.asList(new Point2(20, 50), new Point2(220, 50)));
        diagram.addPresentation(servesLine);
        PathPresentation usesLine = FACTORY.createUsagePresentation();
        usesLine.setModelElement(shop.createUsage(stock));
        usesLine.setPoints(Arrays.asList(new Point2(20, 100), new Point2(220, 100)));
        // The usage needs a source box, though it is left without a target.
        usesLine.setSource(node(diagram, FACTORY.createClassifierPresentation(), shop, 0, 100));
        diagram.addPresentation(usesLine);
        PartLookup view = new PartLookup(diagram);
        AssociationEdgeView servesView = viewOf(view, servesLine);
        // Role B wraps the factory's role label 1 and multiplicity A its multiplicity label 0,
        // matched by identity through each figure's PresentationModel.
        assertEquals(servesLine.getRoleLabels().get(1),
                ((net.dalvavo.jmodel.PresentationModel) servesView.roleB.getModel()).getPresentation());
        assertEquals(servesLine.getMultiplicityLabels().get(0),
                ((net.dalvavo.jmodel.PresentationModel) servesView.multiA.getModel()).getPresentation());
        assertEquals(usesLine.getNameLabel(), ((net.dalvavo.jmodel.PresentationModel) viewOf(view, usesLine).nameLabel
                .getModel()).getPresentation());
        // a name label that the file leaves without an element shows the relation's
        assertEquals("«use»", viewOf(view, usesLine).nameLabel.getText());
    }

    @Test
    void aUsageOrAFlowKeepsTheDepthOfItsPresentationWhenItsDiagramOrItsModelChanges() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        PathPresentation uses = line(diagram, FACTORY.createUsagePresentation(), shop.createUsage(stock),
                new Point2(20, 100), new Point2(220, 100));
        uses.setSource(node(diagram, FACTORY.createClassifierPresentation(), shop, 0, 100));
        // The depth is set before the PartLookup exists, and the later change to the diagram must
        // not reset it.
        uses.setDepth(10);
        PartLookup view = new PartLookup(diagram);
        // A box added after the view is built is a change to the diagram, which makes the usage
        // view update.
        node(diagram, FACTORY.createClassifierPresentation(), stock, 300, 100);
        UsageDiagramView usage = viewOf(view, uses);
        assertEquals(10, usage.getDepth());
        // The relation view keeps depth 10 and its line view stands at 8, two below it.
        assertEquals(8, usage.lineView.getDepth());
        // A control or object flow updated on a change keeps its presentation's depth too.
        ControlFlowPresentation control = line(diagram, FACTORY.createControlFlowPresentation(),
                UMLFactory.eINSTANCE.createControlFlow(), new Point2(20, 150), new Point2(220, 150));
        ObjectFlowPresentation object = line(diagram, FACTORY.createObjectFlowPresentation(),
                UMLFactory.eINSTANCE.createObjectFlow(), new Point2(20, 200), new Point2(220, 200));
        control.setDepth(10);
        object.setDepth(10);
        // Flow views are built directly here and updated by hand, rather than through a
        // PartLookup.
        for (RelationEditor flow : new RelationEditor[] {new ControlFlowView(control), new ObjectFlowView(object)}) {
            flow.update();
            assertEquals(10, flow.getDepth());
            assertEquals(8, flow.lineView.getDepth());
        }
    }

    @Test
    void qualifiersAddedBeforeASelectedOneEachGetALabel() {
        Association serves = shop.createAssociation(true, AggregationKind.NONE_LITERAL, "stock", 1, 1, stock, true,
                AggregationKind.NONE_LITERAL, "shop", 1, 1);
        Property end = serves.getMemberEnds().get(1);
        // One qualifier, "id", on end 1; the view makes one node for it in qualifierNodes[0].
        end.createQualifier("id", null);
        AssociationPresentation line = PartLookupTest.association(serves, null, null, new Point2(0, 50),
                new Point2(200, 50));
        AssociationEdgeView view = new AssociationEdgeView(line);
        // Selecting the existing qualifier's node before the list changes shows that a selected
        // node does not stop new nodes being made.
        view.qualifierNodes[0].get(0).setSelected(true);
        // Two new qualifiers go in at index 0, both before "id"; setDepth(1) then triggers the
        // update.
        end.getQualifiers().add(0, UMLFactory.eINSTANCE.createProperty());
        end.getQualifiers().add(0, UMLFactory.eINSTANCE.createProperty());
        line.setDepth(1);
        // Three nodes after the update, one per qualifier, so both inserted qualifiers got their
        // own label.
        assertEquals(3, view.qualifierNodes[0].size());
    }

    @Test
    void aConnectorOrAnAssociationWithoutItsElementDrawsNothingAndTakesChanges() {
        UMLDiagram diagram = FACTORY.createUMLClassDiagram();
        // A connector and an association presentation with points but no model element.
        List<PathPresentation> bare = Arrays.asList(FACTORY.createConnectorPresentation(),
                FACTORY.createAssociationPresentation());
        for (PathPresentation line : bare) {
            line.setPoints(Arrays.asList(new Point2(20, 50), new Point2(220, 50)));
            diagram.addPresentation(line);
        }
        PartLookup view = new PartLookup(diagram);
        for (PathPresentation line : bare) {
            // The points change after the view is built, and the line view must still be null:
            // without an element nothing is drawn, and the change notification is taken without
            // making one.
            line.setPoints(Arrays.asList(new Point2(20, 60), new Point2(220, 60)));
            assertNull(viewOf(view, line).lineView);
        }
    }
}
