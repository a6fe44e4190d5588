/*
 * Checks CreateMode.create, which takes a mode name, a source and a target presentation and a
 * pressed point, and returns the new relation's presentation, or null when that mode cannot join
 * the pair. Each test builds UML elements under one Model and places nodes for them on one
 * UMLDiagram through node. It then asserts which element was made, who owns it, what its ends are
 * and where its line runs. The nodes counter is the only state the helpers share. It puts each
 * node 200 to the right of the one before, so every node's position follows from the order of the
 * node calls in that test.
 */
package net.dalvavo.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InformationFlow;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.InstanceValue;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageKind;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.ObjectFlow;
import org.eclipse.uml2.uml.OccurrenceSpecification;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.Vertex;
import org.junit.jupiter.api.Test;

/**
 * The relation that each Create... mode draws from the tool button's node to the node pressed.
 */
class CreateModeTest {

    /**
     * Owner of the elements the tests create; the model itself is also placed as a node where a
     * mode is expected to refuse a package.
     */
    private final Model model = UMLFactory.eINSTANCE.createModel();
    /**
     * Every node goes on this diagram, so join can check that the new relation was added to it
     * too.
     */
    private final UMLDiagram diagram = new UMLDiagram();
    /**
     * Count of nodes placed so far; JUnit Jupiter makes a new test instance per test method, so
     * each test starts again at 0.
     */
    private int nodes;

    /**
     * A node of the element on the diagram, 100 wide and high, beside the ones before it.
     */
    private RectPresentation node(Element element) {
        return node(JmodelFactory.INSTANCE.createRectPresentation(), element);
    }

    /**
     * Binds the presentation to element and lays it out as node number n, counting from 0 through
     * the post-increment: x is 200n and y is 0, so the first node spans x 0..100, the second
     * 200..300, and both span y 0..100. It returns the same object with its own type, so a caller
     * can keep a PortPresentation as one.
     */
    private <T extends RectPresentation> T node(T node, Element element) {
        node.setModelElement(element);
        node.setLocation(new Point2(200 * nodes++, 0));
        node.setWidth(100);
        node.setHeight(100);
        diagram.addPresentation(node);
        return node;
    }

    /**
     * The pressed point is fixed at (250,70). Target may stand at either end, because some modes
     * swap the ends: the note anchor keeps the note as its source even when the note is the node
     * pressed. The model element is returned for the test to cast to the kind it expects.
     */
    private Element join(String mode, Presentation source, Presentation target) {
        BinaryRelationPresentation relation = CreateMode.create(mode, source, target, new Point2(250, 70));
        assertTrue(diagram.getPresentations().contains(relation));
        assertTrue(relation.getTarget() == target || relation.getSource() == target);
        return relation.getModelElement();
    }

    @Test
    void anAssociationJoinsTwoTypesAndItsLineRunsBetweenTheirBorders() {
        RectPresentation customer = node(model.createOwnedClass("Customer", false));
        RectPresentation order = node(model.createOwnedClass("Order", false));
        // A null pressed point is passed, and the association still gets a full line.
        BinaryRelationPresentation line = CreateMode.create("CreateAssociationMode", customer, order, null);
        assertTrue(line instanceof AssociationPresentation);
        assertTrue(((Association) line.getModelElement()).getEndTypes().contains(order.getModelElement()));
        assertSame(model, line.getModelElement().getOwner());
        // customer spans x 0..100 and order 200..300, so the ends sit on the facing borders at
        // mid-height 50: (100,50) on customer's right side and (200,50) on order's left.
        assertEquals(new Point2(100, 50), line.getPoints().get(0));
        assertEquals(new Point2(200, 50), line.getPoints().get(1));
        // The model, a package and not a type, is refused as an end, and so is a class joined to
        // its own node; both give null.
        assertNull(CreateMode.create("CreateAssociationMode", customer, node(model), null));
        assertNull(CreateMode.create("CreateAssociationMode", customer, customer, null));
    }

    @Test
    void aContainmentMovesTheElementIntoThePackageButNotThePackagesOwner() {
        RectPresentation shop = node(model.createNestedPackage("shop"));
        RectPresentation order = node(model.createOwnedClass("Order", false));
        join("CreateContainmentMode", shop, order);
        // order is moved out of model and into shop.
        assertSame(shop.getModelElement(), order.getModelElement().getOwner());
        // Moving the model, which owns shop, into shop would put a package inside its own content,
        // and gives null.
        assertNull(CreateMode.create("CreateContainmentMode", shop, node(model), null));
    }

    @Test
    void aFlowJoinsNodesOfOneActivityAndAControlFlowNoObjectNode() {
        Activity activity = (Activity) model.createPackagedElement("buy", UMLPackage.Literals.ACTIVITY);
        RectPresentation pay = node(activity.createOwnedNode("pay", UMLPackage.Literals.OPAQUE_ACTION));
        RectPresentation buffer = node(activity.createOwnedNode("bills", UMLPackage.Literals.CENTRAL_BUFFER_NODE));
        // An action joined to a central buffer node, which is an object node, gives an ObjectFlow.
        // It is owned by the activity and targets the buffer.
        ObjectFlow flow = (ObjectFlow) join("CreateObjectFlowMode", pay, buffer);
        assertSame(activity, flow.getActivity());
        assertSame(buffer.getModelElement(), flow.getTarget());
        // Both control-flow modes refuse any pair that has the buffer at either end, so the loop
        // tries both directions.
        for (String control : Arrays.asList("CreateControlFlowMode", "CreateFlowTransitionSolidArrowMode")) {
            assertNull(CreateMode.create(control, pay, buffer, null));
            assertNull(CreateMode.create(control, buffer, pay, null));
        }
        // A control flow into an initial node is refused as well.
        assertNull(CreateMode.create("CreateControlFlowMode", pay,
                node(activity.createOwnedNode(null, UMLPackage.Literals.INITIAL_NODE)), null));
    }

    @Test
    void aDataFlowIsAnInformationFlowAndADependencyMakesTheSourceItsClient() {
        RectPresentation item = node(model.createOwnedClass("Item", false));
        RectPresentation product = node(model.createOwnedClass("Product", false));
        InformationFlow flow = (InformationFlow) join("CreateDataFlowMode", item, product);
        assertSame(model, flow.getOwner());
        assertTrue(flow.getInformationSources().contains(item.getModelElement()));
        assertTrue(flow.getInformationTargets().contains(product.getModelElement()));
        Dependency dependency = (Dependency) join("CreateDependencyMode", item, product);
        assertTrue(dependency.getClients().contains(item.getModelElement()));
        assertTrue(dependency.getSuppliers().contains(product.getModelElement()));
    }

    @Test
    void lifelinesOfOneInteractionTakeALinkAndAMessageAtThePressedHeightAndTheLinkMessagesClearOfOneAnother() {
        Interaction buying = (Interaction) model.createPackagedElement("buying", UMLPackage.Literals.INTERACTION);
        Lifeline shop = buying.createLifeline("shop");
        Lifeline stock = buying.createLifeline("stock");
        // Each lifeline represents an owned attribute of the interaction. The link's ends take
        // those attributes as their roles, as the role check below shows.
        shop.setRepresents(buying.createOwnedAttribute("shop", null));
        stock.setRepresents(buying.createOwnedAttribute("stock", null));
        RectPresentation shopNode = node(shop);
        RectPresentation stockNode = node(stock);
        // shopNode spans x 0..100 and stockNode 200..300, both 0..100 high.
        BinaryRelationPresentation linkLine = CreateMode.create("CreateLinkMode", shopNode, stockNode, null);
        Connector link = (Connector) linkLine.getModelElement();
        assertSame(stock.getRepresents(), link.getEnds().get(1).getRole());

        BinaryRelationPresentation arrow = CreateMode.create("CreateMessageMode", shopNode, stockNode,
                new Point2(250, 70));
        Message message = (Message) arrow.getModelElement();
        assertSame(stock, ((OccurrenceSpecification) message.getReceiveEvent()).getCovered());
        // The message starts on shop's lifeline at x 50, the middle of 0..100, and at the pressed
        // height 70 rather than at the node's middle.
        assertEquals(new Point2(50, 70), arrow.getPoints().get(0));

        // With the link line as source and a lifeline node as target, the message runs from the
        // link's other end. Pressing shopNode therefore makes stockNode the source, and the
        // message is tied to the link's Connector.
        BinaryRelationPresentation back = CreateMode.create("CreateMessageCLMode", linkLine, shopNode, null);
        assertSame(stockNode, back.getSource());
        assertSame(link, ((Message) back.getModelElement()).getConnector());
        // the link runs at 50: a message stands a row further out than those beside it, each way on its side
        BinaryRelationPresentation again = CreateMode.create("CreateMessageCLMode", linkLine, shopNode, null);
        BinaryRelationPresentation forth = CreateMode.create("CreateMessageCLMode", linkLine, stockNode, null);
        // no room for a second one above the link before the view's top: it goes below, clear of those there
        BinaryRelationPresentation below = CreateMode.create("CreateMessageCLMode", linkLine, stockNode, null);
        // Traced: back and again, both toward shop, take 80 and then 100, below the link's 50.
        // forth, toward stock, takes 20 above it. below, the second message toward stock, takes
        // 120, past the 100 already used underneath.
        assertEquals(Arrays.asList(80.0, 100.0, 20.0, 120.0), Arrays.asList(back.getStartPoint().y,
                again.getStartPoint().y, forth.getStartPoint().y, below.getStartPoint().y));
        // A lifeline that is at neither end of the link gives null. So does a message between
        // lifelines of two different interactions.
        assertNull(CreateMode.create("CreateMessageCLMode", linkLine, node(buying.createLifeline("bank")), null));
        assertNull(CreateMode.create("CreateMessageMode", shopNode,
                node(((Interaction) model.createPackagedElement(null, UMLPackage.Literals.INTERACTION))
                        .createLifeline(null)), null));
    }

    @Test
    void messagesAndTheirOccurrencesStandInTheOrderOfTheirHeights() {
        Interaction buying = (Interaction) model.createPackagedElement("buying", UMLPackage.Literals.INTERACTION);
        RectPresentation shop = node(buying.createLifeline("shop"));
        RectPresentation stock = node(buying.createLifeline("stock"));
        // low is pressed at y 70 and made first; high is pressed at y 30 and made second.
        Message low = (Message) join("CreateMessageMode", shop, stock);
        Message high = (Message) CreateMode.create("CreateMessageMode", stock, shop, new Point2(50, 30))
                .getModelElement();
        // The order follows height rather than creation. The higher message comes first, and each
        // message's send and receive occurrences stand together in that same order.
        assertEquals(Arrays.asList(high, low), buying.getMessages());
        assertEquals(Arrays.asList(high.getSendEvent(), high.getReceiveEvent(), low.getSendEvent(),
                low.getReceiveEvent()), buying.getFragments());
    }

    @Test
    void aMessageFromAFrameIsFoundAndStartsAtItsOwnEndOnTheFramesNearerSide() {
        Interaction buying = (Interaction) model.createPackagedElement("buying", UMLPackage.Literals.INTERACTION);
        RectPresentation stock = node(buying.createLifeline("stock"));
        // Pressing the interaction itself as a frame node gives a message with no sending
        // lifeline, of kind FOUND.
        BinaryRelationPresentation found = CreateMode.create("CreateMessageMode", node(buying), stock,
                new Point2(50, 60));
        assertEquals(MessageKind.FOUND_LITERAL, ((Message) found.getModelElement()).getMessageKind());
        assertSame(stock.getModelElement(), ((OccurrenceSpecification) ((Message) found.getModelElement())
                .getReceiveEvent()).getCovered());
        // The source is a new message-end presentation added to the diagram, not the frame node.
        assertTrue(found.getSource() instanceof SequenceMessageEndPresentation);
        assertTrue(diagram.getPresentations().contains(found.getSource()));
        // stock is node 0 at x 0..100 and the frame is node 1 at x 200..300. The frame's side
        // nearer to stock is its left at 200, so the line runs from (200,60) to the middle of the
        // lifeline, (50,60), at the pressed height.
        assertEquals(Arrays.asList(new Point2(200, 60), new Point2(50, 60)), found.getPoints());
        // a frame with no element makes one too
        found = CreateMode.create("CreateMessageMode", node(null), stock, new Point2(50, 80));
        assertEquals(MessageKind.FOUND_LITERAL, ((Message) found.getModelElement()).getMessageKind());
    }

    @Test
    void aConnectorJoinsPortsAndPartsOfOneClassifierAPortOnAPartThroughThatPart() {
        org.eclipse.uml2.uml.Class car = model.createOwnedClass("Car", false);
        org.eclipse.uml2.uml.Class wheel = model.createOwnedClass("Wheel", false);
        // front is node 0, the port hub is node 1, and rear is node 2.
        RectPresentation front = node(car.createOwnedAttribute("front", wheel));
        PortPresentation hub = node(JmodelFactory.INSTANCE.createPortPresentation(),
                wheel.createOwnedPort("hub", null));
        // With front as its parent, the port is reached through that part. The connector's first
        // end gets hub as its role and front as its part with port.
        hub.setParent(front);
        Connector connector = (Connector) join("CreateConnectorMode", hub,
                node(car.createOwnedAttribute("rear", wheel)));
        assertSame(car, connector.getOwner());
        assertSame(hub.getModelElement(), connector.getEnds().get(0).getRole());
        assertSame(front.getModelElement(), connector.getEnds().get(0).getPartWithPort());
        // front is a part of car, but the shaft port belongs to Engine, which car does not
        // contain. The pair shares no classifier, so the result is null.
        assertNull(CreateMode.create("CreateConnectorMode", front,
                node(model.createOwnedClass("Engine", false).createOwnedPort("shaft", null)), null));
    }

    /**
     * Makes an unnamed instance specification packaged in model and classified only by the given
     * class.
     */
    private InstanceSpecification instance(org.eclipse.uml2.uml.Class classifier) {
        InstanceSpecification instance = (InstanceSpecification) model.createPackagedElement(null,
                UMLPackage.Literals.INSTANCE_SPECIFICATION);
        instance.getClassifiers().add(classifier);
        return instance;
    }

    @Test
    void aLinkObjectIsOfTheAssociationJoiningItsInstancesClassifiersWithASlotForEachEnd() {
        org.eclipse.uml2.uml.Class customer = model.createOwnedClass("Customer", false);
        org.eclipse.uml2.uml.Class order = model.createOwnedClass("Order", false);
        // End one, named buyer, is typed by customer. End two, named orders, is typed by order,
        // the class the method is called on.
        Association places = order.createAssociation(true, AggregationKind.NONE_LITERAL, "buyer", 1, 1, customer,
                true, AggregationKind.NONE_LITERAL, "orders", 0, -1);
        RectPresentation ann = node(instance(customer));
        // ann, an instance of customer, is the source. The link object is classified by places
        // alone, and slot 0 holds the buyer end with an InstanceValue for ann.
        InstanceSpecification link = (InstanceSpecification) join("CreateLinkObjectMode", ann, node(instance(order)));
        assertEquals(Arrays.asList(places), link.getClassifiers());
        assertSame(places.getMemberEnd("buyer", customer), link.getSlots().get(0).getDefiningFeature());
        assertSame(ann.getModelElement(), ((InstanceValue) link.getSlots().get(0).getValues().get(0)).getInstance());
        // No association joins Customer and Item, so the result is null.
        assertNull(CreateMode.create("CreateLinkObjectMode", ann,
                node(instance(model.createOwnedClass("Item", false))), null));
    }

    @Test
    void anInstanceOfASubclassJoinsByTheEndTypedByItsParentEitherWay() {
        org.eclipse.uml2.uml.Class person = model.createOwnedClass("Person", false);
        org.eclipse.uml2.uml.Class vehicle = model.createOwnedClass("Vehicle", false);
        org.eclipse.uml2.uml.Class truck = model.createOwnedClass("Truck", false);
        truck.createGeneralization(vehicle);
        // job is typed by vehicle, and technician is typed by person.
        Association services = person.createAssociation(true, AggregationKind.NONE_LITERAL, "job", 1, 1, vehicle,
                true, AggregationKind.NONE_LITERAL, "technician", 1, 1);
        RectPresentation rita = node(instance(person));
        RectPresentation big1 = node(instance(truck));
        // From rita to big1, slot 0 defines technician, the end typed by rita's class person. From
        // big1 to rita, slot 0 defines job, typed by vehicle, which big1 matches only through
        // Truck's generalization. In both directions slot 0 belongs to the source instance's end.
        InstanceSpecification link = (InstanceSpecification) join("CreateLinkObjectMode", rita, big1);
        assertSame(services.getMemberEnd("technician", person), link.getSlots().get(0).getDefiningFeature());
        link = (InstanceSpecification) join("CreateLinkObjectMode", big1, rita);
        assertSame(services.getMemberEnd("job", vehicle), link.getSlots().get(0).getDefiningFeature());
    }

    @Test
    void aNoteAnchorAnnotatesTheElementWithTheNotesCommentFromEitherEnd() {
        Comment comment = model.createOwnedComment();
        RectPresentation order = node(model.createOwnedClass("Order", false));
        // Here the note is the source.
        join("CreateNoteAnchorMode", node(comment), order);
        assertTrue(comment.getAnnotatedElements().contains(order.getModelElement()));
        RectPresentation note = node(model.createOwnedComment());
        // Here the note is the pressed target, yet it becomes the anchor's source and its comment
        // annotates order in the same way.
        BinaryRelationPresentation anchor = CreateMode.create("CreateNoteAnchorMode", order, note, null);
        assertSame(note, anchor.getSource());
        assertTrue(((Comment) note.getModelElement()).getAnnotatedElements().contains(order.getModelElement()));
        // Two classes with no note between them give null.
        assertNull(CreateMode.create("CreateNoteAnchorMode", order, node(model.createOwnedClass("Bill", false)), null));
    }

    @Test
    void aTransitionIsOwnedByTheRegionOfItsSource() {
        StateMachine machine = (StateMachine) model.createPackagedElement("order", UMLPackage.Literals.STATE_MACHINE);
        Region region = machine.createRegion(null);
        Vertex open = region.createSubvertex("open", UMLPackage.Literals.STATE);
        // Both states are in region, and the transition is owned by the region of open, its
        // source.
        Transition transition = (Transition) join("CreateTransitionMode", node(open),
                node(region.createSubvertex("paid", UMLPackage.Literals.STATE)));
        assertSame(region, transition.getContainer());
        assertSame(open, transition.getSource());
        // The model is not a vertex, so a transition to it gives null.
        assertNull(CreateMode.create("CreateTransitionMode", node(open), node(model), null));
    }
}
