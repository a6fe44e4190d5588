package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jomt.jutil.GeometryUtil;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InformationFlow;
import org.eclipse.uml2.uml.InitialNode;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.InstanceValue;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.PackageableElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.StructuredClassifier;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.Vertex;

/**
 * The modes, set by the tool buttons beside the nodes ("SetMode%NAME"), that draw a relation:
 * while one is the editor's current mode, a press on another node joins the button's node to it.
 */
public class CreateMode {

    /**
     * The width and height of the end of a found message.
     */
    private static final double END_SIZE = 16;

    /**
     * Makes the UML element that the mode names from the source's element to the target's, owned
     * where UML puts it, and its presentation from the source to the target, made by the factory
     * and added to the source's diagram; a message between lifelines lies at the point's height.
     * Null, and nothing made, when the mode cannot join the pair.
     */
    public static BinaryRelationPresentation create(String mode, Presentation source, Presentation target,
            Point2 point) {
        Element from = source.getModelElement();
        Element to = target.getModelElement();
        // (a source of no element, as a frame of none, makes only a found message)
        if (source == target || to == null || from == to) {
            return null;
        }
        JmodelFactory factory = JmodelFactory.INSTANCE;
        BinaryRelationPresentation relation;
        Element element = to;
        Presentation sender = source;
        Presentation receiver = target;
        // a mode named with its package, as BadgeFactory's flow transition, by its own name
        mode = mode.substring(mode.lastIndexOf('.') + 1);
        switch (mode) {
        case "CreateAssociationMode":
            if (!(from instanceof Type && to instanceof Type)) {
                return null;
            }
            // Both ends start with bounds 1..1; those bounds are cleared below once the
            // presentation has the element.
            element = ((Type) from).createAssociation(true, AggregationKind.NONE_LITERAL, null, 1, 1, (Type) to,
                    false, AggregationKind.NONE_LITERAL, null, 1, 1);
            relation = factory.createAssociationPresentation();
            break;
        case "CreateContainmentMode":
            if (!(from instanceof Package && to instanceof PackageableElement)
                    || ((Package) from).allOwningPackages().contains(to)) {
                return null;
            }
            ((Package) from).getPackagedElements().add((PackageableElement) to);
            relation = factory.createContainmentPresentation();
            break;
        case "CreateControlFlowMode":
        case "CreateFlowTransitionSolidArrowMode":
        case "CreateObjectFlowMode":
            // Control flow mode and flow transition mode both make a control flow.
            boolean control = !mode.equals("CreateObjectFlowMode");
            // Both nodes must be in the same activity, and nothing may flow into an initial node.
            // A control flow may not touch an object node that is not of control type.
            if (!(from instanceof ActivityNode && to instanceof ActivityNode) || to instanceof InitialNode
                    || ((ActivityNode) from).getActivity() != ((ActivityNode) to).getActivity()
                    || control && Arrays.asList(from, to).stream()
                            .anyMatch(node -> node instanceof ObjectNode && !((ObjectNode) node).isControlType())) {
                return null;
            }
            org.eclipse.uml2.uml.ActivityEdge edge = ((ActivityNode) from).getActivity().createEdge(null,
                    control ? UMLPackage.Literals.CONTROL_FLOW : UMLPackage.Literals.OBJECT_FLOW);
            edge.setSource((ActivityNode) from);
            edge.setTarget((ActivityNode) to);
            element = edge;
            relation = control ? factory.createControlFlowPresentation() : factory.createObjectFlowPresentation();
            break;
        case "CreateDataFlowMode":
        case "CreateDependencyMode":
            if (!(from instanceof NamedElement && to instanceof NamedElement)) {
                return null;
            }
            // the line starts at the supplier (the flow's target), where the views draw the head
            sender = target;
            receiver = source;
            if (mode.equals("CreateDependencyMode")) {
                element = ((NamedElement) from).createDependency((NamedElement) to);
                relation = factory.createDependencyPresentation();
                break;
            }
            // The flow is owned by the nearest package of the source's element.
            InformationFlow flow = (InformationFlow) ((NamedElement) from).getNearestPackage()
                    .createPackagedElement(null, UMLPackage.Literals.INFORMATION_FLOW);
            flow.getInformationSources().add((NamedElement) from);
            flow.getInformationTargets().add((NamedElement) to);
            element = flow;
            relation = factory.createInformationFlowPresentation();
            break;
        case "CreateConnectorMode":
            Element owner = ownerOf(source);
            // Both ends must be held by one structured classifier. A port counts by the part it
            // lies on, so a port and its own part's sibling can be joined.
            if (!(from instanceof ConnectableElement && to instanceof ConnectableElement
                    && owner instanceof StructuredClassifier) || owner != ownerOf(target)) {
                return null;
            }
            Connector joined = ((StructuredClassifier) owner).createOwnedConnector(null);
            for (Presentation end : Arrays.asList(source, target)) {
                ConnectorEnd connectorEnd = joined.createEnd();
                connectorEnd.setRole((ConnectableElement) end.getModelElement());
                // Null for a part or a port that lies directly on the classifier.
                connectorEnd.setPartWithPort(partWithPort(end));
            }
            element = joined;
            relation = factory.createConnectorPresentation();
            break;
        case "CreateLinkMode":
        case "CreateMessageMode":
            // A message whose source is not a lifeline but whose target is one is a found message;
            // no send occurrence is made.
            if (mode.equals("CreateMessageMode") && !(from instanceof Lifeline) && to instanceof Lifeline) {
                // a found message, from its own end beside the node that the mode was set from
                element = message(((Lifeline) to).getInteraction(), null, (Lifeline) to, null, source.getDiagram(),
                        point.y);
                Area beside = source.getBounds();
                double centerX = target.getBounds().getCenterX();
                // The nearer of the source's left and right edges to the target's centre. For
                // example, a source at x 100 and 50 wide with the target centred at 300 gives 150,
                // and the end is placed at 142 so that it sits centred on that edge.
                double side = Math.abs(centerX - beside.x) < Math.abs(centerX - beside.x - beside.width) ? beside.x
                        : beside.x + beside.width;
                SequenceMessageEndPresentation end = factory.createSequenceMessageEndPresentation();
                end.setModelElement(element);
                end.setLocation(new Point2(side - END_SIZE / 2, point.y));
                end.setSize(END_SIZE, END_SIZE);
                // The end joins the diagram before the message, so the message has a node to start
                // from.
                source.getDiagram().addPresentation(end);
                sender = end;
                relation = factory.createSequenceMessagePresentation();
                break;
            }
            if (!(from instanceof Lifeline && to instanceof Lifeline)
                    || ((Lifeline) from).getInteraction() != ((Lifeline) to).getInteraction()) {
                return null;
            }
            Interaction interaction = ((Lifeline) from).getInteraction();
            if (mode.equals("CreateMessageMode")) {
                element = message(interaction, (Lifeline) from, (Lifeline) to, null, source.getDiagram(), point.y);
                relation = factory.createSequenceMessagePresentation();
                break;
            }
            // The connector's ends take the lifelines' represented elements as roles, so both must
            // have one.
            if (((Lifeline) from).getRepresents() == null || ((Lifeline) to).getRepresents() == null) {
                return null;
            }
            Connector connector = interaction.createOwnedConnector(null);
            connector.createEnd().setRole(((Lifeline) from).getRepresents());
            connector.createEnd().setRole(((Lifeline) to).getRepresents());
            element = connector;
            relation = factory.createConnectorPresentation();
            break;
        case "CreateMessageCLMode":
            if (!(from instanceof Connector && source instanceof BinaryRelationPresentation)) {
                return null;
            }
            BinaryRelationPresentation link = (BinaryRelationPresentation) source;
            // The sender is the link's end opposite the pressed lifeline. A lifeline at neither
            // end of the link gives null.
            sender = target == link.getTarget() ? link.getSource() : target == link.getSource() ? link.getTarget() : null;
            if (sender == null || !(sender.getModelElement() instanceof Lifeline && to instanceof Lifeline)) {
                return null;
            }
            element = message(((Lifeline) to).getInteraction(), (Lifeline) sender.getModelElement(), (Lifeline) to,
                    (Connector) from, source.getDiagram(), Double.NaN);
            relation = factory.createCommunicationMessagePresentation();
            break;
        case "CreateLinkObjectMode":
            Property[] ends = from instanceof InstanceSpecification && to instanceof InstanceSpecification
                    ? joiningEnds((InstanceSpecification) from, (InstanceSpecification) to) : null;
            if (ends == null) {
                return null;
            }
            InstanceSpecification instance = (InstanceSpecification) ((InstanceSpecification) from).getNearestPackage()
                    .createPackagedElement(null, UMLPackage.Literals.INSTANCE_SPECIFICATION);
            // The instance is classified by the association, and its slots follow ends[0] for the
            // first instance and ends[1] for the other.
            instance.getClassifiers().add(ends[0].getAssociation());
            for (int i = 0; i < 2; i++) {
                Slot slot = instance.createSlot();
                slot.setDefiningFeature(ends[i]);
                ((InstanceValue) slot.createValue(null, null, UMLPackage.Literals.INSTANCE_VALUE))
                        .setInstance((InstanceSpecification) (i == 0 ? from : to));
            }
            element = instance;
            relation = factory.createInstanceSpecificationLinkPresentation();
            break;
        case "CreateNoteAnchorMode":
            if (!(from instanceof Comment) && to instanceof Comment) {
                // from an element to a note: the anchor that the note makes to the element
                return create(mode, target, source, point);
            }
            if (!(from instanceof Comment)) {
                return null;
            }
            ((Comment) from).getAnnotatedElements().add(to);
            element = from;
            relation = factory.createNoteAnchorPresentation();
            break;
        case "CreateTransitionMode":
            if (!(from instanceof Vertex && to instanceof Vertex) || ((Vertex) from).getContainer() == null) {
                return null;
            }
            org.eclipse.uml2.uml.Transition transition = ((Vertex) from).getContainer().createTransition(null);
            transition.setSource((Vertex) from);
            transition.setTarget((Vertex) to);
            element = transition;
            relation = factory.createTransitionPresentation();
            break;
        default:
            return null;
        }
        relation.setModelElement(element);
        if (element instanceof Association) {
            // a new end has no multiplicity written, so its multiplicity button shows
            for (Property property : ((Association) element).getMemberEnds()) {
                property.setLowerValue(null);
                property.setUpperValue(null);
            }
        }
        // Sender and receiver may be the target and source swapped, or the found message's end.
        relation.setSource(sender);
        relation.setTarget(receiver);
        // The route is computed after both ends are set, from the bounds of the nodes actually
        // joined.
        relation.setPoints(points(relation, sender.getBounds(), receiver.getBounds(), point, source.getDiagram()));
        relation.placeLabels();
        source.getDiagram().addPresentation(relation);
        return relation;
    }

    /**
     * A message of the interaction from one lifeline (none for a found message) to another, along
     * the connector when there is one, with its send and receive occurrences on those lifelines;
     * it and they take their place among the messages and fragments that the diagram shows at
     * the height given (none: NaN), after those at no height.
     */
    private static Message message(Interaction interaction, Lifeline from, Lifeline to, Connector connector,
            UMLDiagram diagram, double height) {
        Message message = interaction.createMessage(null);
        // Null for a message on a sequence diagram.
        message.setConnector(connector);
        // The message is placed before its occurrences exist. Each occurrence is placed at the
        // message's height.
        place(interaction.getMessages(), message, diagram, height);
        // The sender comes first, so its occurrence is placed before the receiver's. The new
        // message is not shown yet, so its height is NaN and the send occurrence is passed over.
        for (Lifeline lifeline : Arrays.asList(from, to)) {
            if (lifeline == null) {
                continue;
            }
            MessageOccurrenceSpecification end = (MessageOccurrenceSpecification) interaction.createFragment(null,
                    UMLPackage.Literals.MESSAGE_OCCURRENCE_SPECIFICATION);
            end.setMessage(message);
            end.setCovered(lifeline);
            place(interaction.getFragments(), end, diagram, height);
            if (lifeline == from) {
                message.setSendEvent(end);
            } else {
                message.setReceiveEvent(end);
            }
        }
        return message;
    }

    /**
     * Moves the element of the list before the first one that the diagram shows lower than the
     * height; an occurrence stands at the height of its message.
     */
    private static <T extends Element> void place(EList<T> list, T element, UMLDiagram diagram, double height) {
        int index = 0;
        // A NaN height on either side makes the comparison false, so elements not shown are passed
        // over and a NaN height goes to the end.
        while (index < list.size() && !(heightOf(list.get(index), diagram) > height)) {
            index++;
        }
        // The element was created at the end of the list, so passing every element means size - 1,
        // which is its own last place. For example [a at 10, b at 50, new] with height 30 becomes
        // [a, new, b].
        list.move(Math.min(index, list.size() - 1), element);
    }

    /**
     * The top of the element's presentation on the diagram, an occurrence's that of its message;
     * NaN where the diagram does not show it.
     */
    private static double heightOf(Element element, UMLDiagram diagram) {
        // An occurrence has no node of its own; it stands at its message's height.
        Element shown = element instanceof MessageOccurrenceSpecification
                ? ((MessageOccurrenceSpecification) element).getMessage() : element;
        for (Presentation presentation : diagram.getPresentations()) {
            if (presentation.getModelElement() == shown) {
                return presentation.getBounds().y;
            }
        }
        return Double.NaN;
    }

    /**
     * The member ends of an association (or association class) that joins a classifier of the one
     * instance, or one of its parents, to one of the other's, the end at the first instance first;
     * null when none does.
     */
    private static Property[] joiningEnds(InstanceSpecification one, InstanceSpecification other) {
        for (Classifier classifier : one.getClassifiers()) {
            List<Classifier> kinds = new ArrayList<Classifier>(classifier.allParents());
            // The classifier itself is tried before its parents.
            kinds.add(0, classifier);
            for (Classifier kind : kinds) {
                for (Association association : kind.getAssociations()) {
                    List<Property> ends = association.getMemberEnds();
                    // Only two-ended associations are tried, in both orientations. The end typed
                    // by the first instance's kind comes first in the result.
                    for (int i = 0; i < 2 && ends.size() == 2; i++) {
                        Type type = ends.get(1 - i).getType();
                        if (ends.get(i).getType() == kind
                                && other.getClassifiers().stream().anyMatch(of -> of.conformsTo(type))) {
                            return new Property[] {ends.get(i), ends.get(1 - i)};
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The part on which a port's node lies; null for another node.
     */
    private static Property partWithPort(Presentation node) {
        // Only a port's node lies on a part, which is its parent node.
        Presentation parent = node instanceof PortPresentation ? node.getParent() : null;
        return parent != null && parent.getModelElement() instanceof Property ? (Property) parent.getModelElement()
                : null;
    }

    /**
     * The classifier that holds a part or port that its node shows, through the part that the
     * port lies on.
     */
    private static Element ownerOf(Presentation node) {
        Element shown = partWithPort(node) != null ? partWithPort(node) : node.getModelElement();
        return shown == null ? null : shown.getOwner();
    }

    /**
     * The route between the borders of the two bounds, on the line between their centres; a
     * message between lifelines runs level at the point's height, one on a link beside the link,
     * on its direction's side, a row further out at a time till it stands clear of the diagram's
     * messages, or on the other side where its direction's side has no room left before the view's
     * edge (x or y below 0).
     */
    private static ArrayList<Point2> points(BinaryRelationPresentation relation, Area from, Area to, Point2 point,
            UMLDiagram diagram) {
        Point2 start = new Point2(from.getCenterX(), from.getCenterY());
        Point2 end = new Point2(to.getCenterX(), to.getCenterY());
        if (relation instanceof SequenceMessagePresentation) {
            // A sequence message runs level at the pressed height, from one lifeline's centre to
            // the other's.
            start = new Point2(start.x, point.y);
            end = new Point2(end.x, point.y);
        } else {
            // Keeps the source's centre, since start is replaced before the target's border is
            // found.
            Point2 center = start;
            start = border(from, end);
            end = border(to, center);
        }
        if (relation instanceof CommunicationMessagePresentation) {
            // This is the unit vector along the link. (uy, -ux) is perpendicular to it.
            double ux = (end.x - start.x) / start.distance(end);
            double uy = (end.y - start.y) / start.distance(end);
            Point2 center = new Point2((start.x + end.x) / 2, (start.y + end.y) / 2);
            // Each try moves the arrow 20 further out. For a link running left to right the first
            // row is 30 above its middle, then 50, then 70. The loop ends only at a row that no
            // other message takes.
            for (double out = 30, side = 1; ; out += 20) {
                Point2 middle = new Point2(center.x + side * uy * out, center.y - side * ux * out);
                // The arrow is 80 long, 40 each way from its middle.
                start = new Point2(middle.x - ux * 40, middle.y - uy * 40);
                end = new Point2(middle.x + ux * 40, middle.y + uy * 40);
                Area room = room(start, end);
                // Only the first side checks the view's edge; the other side goes on until a row
                // is free.
                if (side > 0 && (room.x < 0 || room.y < 0)) {
                    // no room left before the view's edge: the other side, from its first row
                    side = -1;
                    // The step at the end of the loop makes this 30, the first row of the other
                    // side.
                    out = 10;
                } else if (!taken(diagram, room)) {
                    break;
                }
            }
        }
        return new ArrayList<Point2>(Arrays.asList(start, end));
    }

    /**
     * Whether the room of a new arrow meets that of a communication message of the diagram, with
     * its labels where they stand.
     */
    private static boolean taken(UMLDiagram diagram, Area candidate) {
        for (Presentation message : diagram.getPresentations()) {
            if (message instanceof CommunicationMessagePresentation) {
                BinaryRelationPresentation arrow = (BinaryRelationPresentation) message;
                Area room = room(arrow.getStartPoint(), arrow.getEndPoint());
                room.add(GeometryUtil.boundsOf(arrow));
                if (room.intersects(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The room of an arrow from start to end with the row above its middle where placeLabels puts
     * its name, as long as the arrow.
     */
    private static Area room(Point2 start, Point2 end) {
        // For example, start (0, 100) and end (80, 100) give a band at x 40, y 82, 80 wide and 18
        // high. It is then widened to take in both points.
        Area room = new Area((start.x + end.x) / 2, (start.y + end.y) / 2 - 18, start.distance(end), 18);
        room.add(start);
        room.add(end);
        return room;
    }

    /**
     * Where the line from the centre of the bounds towards the point leaves the bounds.
     */
    private static Point2 border(Area bounds, Point2 toward) {
        double dx = toward.x - bounds.getCenterX();
        double dy = toward.y - bounds.getCenterY();
        // For example, bounds 100 by 50 centred at (50, 25) toward (250, 25) give the scale 1/4
        // and the point (100, 25) on the right edge. A point inside the bounds keeps scale 1 and
        // is returned as it is, and so is the centre itself.
        double scale = Math.min(1, 1 / Math.max(Math.abs(dx) * 2 / bounds.width, Math.abs(dy) * 2 / bounds.height));
        return new Point2(bounds.getCenterX() + dx * scale, bounds.getCenterY() + dy * scale);
    }
}
