package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Arrays;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Connector;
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
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.Vertex;

/**
 * The modes, set by the tool buttons beside the nodes ("SetMode%NAME"), that draw a relation:
 * while one is the editor's current mode, a press on another node joins the button's node to it.
 */
public class CreateMode {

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
        if (source == target || from == null || to == null || from == to) {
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
            boolean control = !mode.equals("CreateObjectFlowMode");
            if (!(from instanceof ActivityNode && to instanceof ActivityNode) || to instanceof InitialNode
                    || ((ActivityNode) from).getActivity() != ((ActivityNode) to).getActivity()
                    || control && to instanceof ObjectNode && !((ObjectNode) to).isControlType()) {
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
            InformationFlow flow = (InformationFlow) ((NamedElement) from).getNearestPackage()
                    .createPackagedElement(null, UMLPackage.Literals.INFORMATION_FLOW);
            flow.getInformationSources().add((NamedElement) from);
            flow.getInformationTargets().add((NamedElement) to);
            element = flow;
            relation = factory.createInformationFlowPresentation();
            break;
        case "CreateLinkMode":
        case "CreateMessageMode":
            if (!(from instanceof Lifeline && to instanceof Lifeline)
                    || ((Lifeline) from).getInteraction() != ((Lifeline) to).getInteraction()) {
                return null;
            }
            Interaction interaction = ((Lifeline) from).getInteraction();
            if (mode.equals("CreateMessageMode")) {
                element = message(interaction, (Lifeline) from, (Lifeline) to, null);
                relation = factory.createSequenceMessagePresentation();
                break;
            }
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
            sender = target == link.getTarget() ? link.getSource() : target == link.getSource() ? link.getTarget() : null;
            if (sender == null || !(sender.getModelElement() instanceof Lifeline && to instanceof Lifeline)) {
                return null;
            }
            element = message(((Lifeline) to).getInteraction(), (Lifeline) sender.getModelElement(), (Lifeline) to,
                    (Connector) from);
            relation = factory.createCommunicationMessagePresentation();
            break;
        case "CreateLinkObjectMode":
            if (!(from instanceof InstanceSpecification && to instanceof InstanceSpecification)) {
                return null;
            }
            InstanceSpecification instance = (InstanceSpecification) ((InstanceSpecification) from).getNearestPackage()
                    .createPackagedElement(null, UMLPackage.Literals.INSTANCE_SPECIFICATION);
            for (Element end : Arrays.asList(from, to)) {
                ((InstanceValue) instance.createSlot().createValue(null, null, UMLPackage.Literals.INSTANCE_VALUE))
                        .setInstance((InstanceSpecification) end);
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
            // as the diagram files bind them: the labels at end A show end 1
            for (int end = 0; end < 2; end++) {
                Property property = ((Association) element).getMemberEnds().get(1 - end);
                ((PathPresentation) relation).getRoleLabels().get(end).setModelElement(property);
                ((PathPresentation) relation).getMultiplicityLabels().get(end).setModelElement(property);
                // a new end has no multiplicity written, so its multiplicity button shows
                property.setLowerValue(null);
                property.setUpperValue(null);
            }
        }
        relation.setSource(sender);
        relation.setTarget(receiver);
        relation.setPoints(points(relation, sender.getBounds(), receiver.getBounds(), point));
        placeLabels(relation);
        source.getDiagram().addPresentation(relation);
        return relation;
    }

    /**
     * A message of the interaction from one lifeline to another, along the connector when there is
     * one, with its send and receive occurrences on those lifelines.
     */
    private static Message message(Interaction interaction, Lifeline from, Lifeline to, Connector connector) {
        Message message = interaction.createMessage(null);
        message.setConnector(connector);
        for (Lifeline lifeline : Arrays.asList(from, to)) {
            MessageOccurrenceSpecification end = (MessageOccurrenceSpecification) interaction.createFragment(null,
                    UMLPackage.Literals.MESSAGE_OCCURRENCE_SPECIFICATION);
            end.setMessage(message);
            end.setCovered(lifeline);
            if (lifeline == from) {
                message.setSendEvent(end);
            } else {
                message.setReceiveEvent(end);
            }
        }
        return message;
    }

    /**
     * The route between the borders of the two bounds, on the line between their centres; a
     * message between lifelines runs level at the point's height, one on a link beside the link.
     */
    private static ArrayList<Point2> points(BinaryRelationPresentation relation, Area from, Area to, Point2 point) {
        Point2 start = new Point2(from.getCenterX(), from.getCenterY());
        Point2 end = new Point2(to.getCenterX(), to.getCenterY());
        if (relation instanceof SequenceMessagePresentation) {
            start = new Point2(start.x, point.y);
            end = new Point2(end.x, point.y);
        } else {
            Point2 center = start;
            start = border(from, end);
            end = border(to, center);
        }
        if (relation instanceof CommunicationMessagePresentation) {
            double ux = (end.x - start.x) / start.distance(end);
            double uy = (end.y - start.y) / start.distance(end);
            Point2 middle = new Point2((start.x + end.x) / 2 + uy * 30, (start.y + end.y) / 2 - ux * 30);
            start = new Point2(middle.x - ux * 40, middle.y - uy * 40);
            end = new Point2(middle.x + ux * 40, middle.y + uy * 40);
        }
        return new ArrayList<Point2>(Arrays.asList(start, end));
    }

    /**
     * Places the labels as the diagram files do: the name above the middle of the line, at each
     * end the role above the line and the multiplicity below it.
     */
    private static void placeLabels(BinaryRelationPresentation relation) {
        Point2 start = relation.getPoints().get(0);
        Point2 end = relation.getPoints().get(relation.getPoints().size() - 1);
        if (relation.getNameLabel() != null) {
            relation.getNameLabel().setLocation(new Point2((start.x + end.x) / 2, (start.y + end.y) / 2 - 18));
        }
        if (relation instanceof PathPresentation) {
            PathPresentation path = (PathPresentation) relation;
            for (int i = 0; i < path.getRoleLabels().size(); i++) {
                Point2 at = i == 0 ? start : end;
                double x = at.x + ((i == 0 ? end : start).x > at.x ? 4 : -40);
                path.getRoleLabels().get(i).setLocation(new Point2(x, at.y - 18));
                if (i < path.getMultiplicityLabels().size()) {
                    path.getMultiplicityLabels().get(i).setLocation(new Point2(x, at.y + 2));
                }
            }
        }
    }

    /**
     * Where the line from the centre of the bounds towards the point leaves the bounds.
     */
    private static Point2 border(Area bounds, Point2 toward) {
        double dx = toward.x - bounds.getCenterX();
        double dy = toward.y - bounds.getCenterY();
        double scale = Math.min(1, 1 / Math.max(Math.abs(dx) * 2 / bounds.width, Math.abs(dy) * 2 / bounds.height));
        return new Point2(bounds.getCenterX() + dx * scale, bounds.getCenterY() + dy * scale);
    }
}
