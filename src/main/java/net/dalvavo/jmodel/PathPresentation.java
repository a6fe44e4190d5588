package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.dalvavo.golf.geom2D.Point2;

import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.InstanceValue;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;

/**
 * A relation drawn as a path, with the free labels shown along it: its name, the role and
 * multiplicity labels at its two ends, and its constraints and stereotypes. End A is the source
 * end (the first point), end B the target end (the last point).
 */
public class PathPresentation extends BinaryRelationPresentation {

    /**
     * Index 0 is the label at end A, index 1 at end B; followEnds only updates those two.
     */
    private final List<LabelPresentation> roleLabels = new ArrayList<LabelPresentation>();
    private final List<LabelPresentation> multiplicityLabels = new ArrayList<LabelPresentation>();
    private boolean multiplicityVisible = true;
    private boolean nameArrowVisible;
    private int nameDirection;

    /**
     * Sets the element shown; a role or multiplicity label that shows no element of its own, as
     * the factory makes it, shows the end at its end, as a name label shows the element.
     */
    @Override
    public void setModelElement(Element modelElement) {
        // Wrapped so that labels which followed the old ends move to the new ones.
        followEnds(() -> super.setModelElement(modelElement));
    }

    /**
     * Sets the source; as on setModelElement, the labels that show the ends follow them, as a
     * link's ends follow the instances at its ends.
     */
    @Override
    public void setSource(Presentation source) {
        followEnds(() -> super.setSource(source));
    }

    @Override
    public void setTarget(Presentation target) {
        followEnds(() -> super.setTarget(target));
    }

    /**
     * Makes the change, and then a role or multiplicity label that showed the end at its end
     * shows the end there after the change.
     */
    private void followEnds(Runnable change) {
        // Read before the change, indexed [kind][end] with kind 0 the roles and 1 the
        // multiplicities; read after it, they would already be the new ends and no label would
        // match.
        Element[][] old = {{endElement(false, 0), endElement(false, 1)}, {endElement(true, 0), endElement(true, 1)}};
        change.run();
        for (int kind = 0; kind < 2; kind++) {
            List<LabelPresentation> labels = kind == 0 ? roleLabels : multiplicityLabels;
            for (int end = 0; end < Math.min(2, labels.size()); end++) {
                // Matched by identity: a label that showed something other than the old end keeps
                // what it shows.
                if (labels.get(end).getModelElement() == old[kind][end]) {
                    labels.get(end).setModelElement(endElement(kind == 1, end));
                }
            }
        }
    }

    /**
     * What the role (or multiplicity) label at end A (0) or B (1) shows: a connector's end there,
     * as ConnectorView reads it for editing, its role for the role label; otherwise the member end
     * there (end 1 at end A).
     */
    private Element endElement(boolean multiplicity, int end) {
        if (getModelElement() instanceof Connector) {
            List<ConnectorEnd> ends = ((Connector) getModelElement()).getEnds();
            // A missing connector end gives null; the multiplicity label shows the connector end
            // itself, the role label its role.
            return end >= ends.size() ? null : multiplicity ? ends.get(end) : ends.get(end).getRole();
        }
        // Crossed: end A (0) shows member end 1, end B shows member end 0.
        return getAssociationEnd(1 - end);
    }

    /**
     * The labels of the end names, source end first.
     */
    public List<LabelPresentation> getRoleLabels() {
        // A read-only view; labels are added only through addRoleLabel.
        return Collections.unmodifiableList(roleLabels);
    }

    public void addRoleLabel(LabelPresentation label) {
        // Appended, so the first label added is end A's and the second end B's.
        roleLabels.add(label);
        label.setAttachedPresentation(this);
        // Fired with no old value, as a list addition.
        fireChange("roleLabels", null, label);
    }

    /**
     * The labels of the end multiplicities, source end first.
     */
    public List<LabelPresentation> getMultiplicityLabels() {
        return Collections.unmodifiableList(multiplicityLabels);
    }

    public void addMultiplicityLabel(LabelPresentation label) {
        multiplicityLabels.add(label);
        label.setAttachedPresentation(this);
        fireChange("multiplicityLabels", null, label);
    }

    public boolean isMultiplicityVisible() {
        return multiplicityVisible;
    }

    public void setMultiplicityVisible(boolean multiplicityVisible) {
        boolean old = this.multiplicityVisible;
        this.multiplicityVisible = multiplicityVisible;
        fireChange("multiplicityVisible", old, multiplicityVisible);
    }

    /**
     * Whether the small arrow that gives the reading direction of the name is shown.
     */
    public boolean isNameArrowVisible() {
        return nameArrowVisible;
    }

    public void setNameArrowVisible(boolean nameArrowVisible) {
        boolean old = this.nameArrowVisible;
        this.nameArrowVisible = nameArrowVisible;
        fireChange("nameArrowVisible", old, nameArrowVisible);
    }

    /**
     * 0 when the name reads from the source to the target, any other value when it reads the
     * other way.
     */
    public int getNameDirection() {
        return nameDirection;
    }

    public void setNameDirection(int nameDirection) {
        int old = this.nameDirection;
        this.nameDirection = nameDirection;
        fireChange("nameDirection", old, nameDirection);
    }

    /**
     * The labels that stand by an end (0 at the first point, 1 at the last): its role and
     * multiplicity labels.
     */
    public List<LabelPresentation> getEndLabels(int end) {
        List<LabelPresentation> labels = new ArrayList<LabelPresentation>();
        for (List<LabelPresentation> kind : Arrays.asList(roleLabels, multiplicityLabels)) {
            // An end without a label of a kind is skipped, so the list holds 0 to 2 labels, role
            // first.
            if (end < kind.size()) {
                labels.add(kind.get(end));
            }
        }
        return labels;
    }

    /**
     * The labels along the line with the labels by both ends.
     */
    @Override
    public List<LabelPresentation> getLineLabels() {
        List<LabelPresentation> labels = super.getLineLabels();
        labels.addAll(getEndLabels(0));
        // Order: the labels along the line, then end A's, then end B's.
        labels.addAll(getEndLabels(1));
        return labels;
    }

    /**
     * Places the name, and at each end the role above the line and the multiplicity below it.
     */
    @Override
    public void placeLabels() {
        super.placeLabels();
        // Nothing is placed while the path has no points. A multiplicity label is placed only at
        // an index that also has a role label.
        for (int i = 0; i < roleLabels.size() && !getPoints().isEmpty(); i++) {
            Point2 at = i == 0 ? getStartPoint() : getEndPoint();
            // Right of the end when the path leaves it rightward, else 40 to the left. For
            // example, from (100, 50) to (300, 50) the roles go at (104, 32) and (260, 32), the
            // multiplicities at (104, 52) and (260, 52).
            double x = at.x + ((i == 0 ? getEndPoint() : getStartPoint()).x > at.x ? 4 : -40);
            place(roleLabels.get(i), x, at.y - 18);
            if (i < multiplicityLabels.size()) {
                place(multiplicityLabels.get(i), x, at.y + 2);
            }
        }
    }

    /**
     * The x of the vector from the first point to the last.
     */
    public double getNameDirectionX() {
        // Fewer than two points give 0, as do ends at the same x.
        return getPoints().size() < 2 ? 0 : getEndPoint().x - getStartPoint().x;
    }

    /**
     * The y of the vector from the first point to the last.
     */
    public double getNameDirectionY() {
        return getPoints().size() < 2 ? 0 : getEndPoint().y - getStartPoint().y;
    }

    /**
     * The member end at index of the association shown, or of the association that classifies
     * the link shown; null for other elements. As the views label them, end 1 is the end at the
     * source (the first point) and end 0 the end at the target; a link's are the ends that its
     * slots define, each the slot that holds the instance at that end (by place, slot 0 at the
     * source as CreateMode fills it, where that tells nothing).
     */
    protected Property getAssociationEnd(int index) {
        Association association = null;
        if (getModelElement() instanceof Association) {
            association = (Association) getModelElement();
        } else if (getModelElement() instanceof InstanceSpecification) {
            List<Slot> slots = ((InstanceSpecification) getModelElement()).getSlots();
            Presentation end = index == 1 ? getSource() : getTarget();
            // With two slots, slot index is chosen only when it holds the instance at this end and
            // the other slot does not; otherwise slot 1 - index, so slot 0 lands at the source.
            int at = slots.size() == 2 && !holds(slots.get(1 - index), end) && holds(slots.get(index), end) ? index
                    : 1 - index;
            // The defining feature is used only with exactly two slots; other counts fall through
            // to the link's association.
            if (slots.size() == 2 && slots.get(at).getDefiningFeature() instanceof Property) {
                return (Property) slots.get(at).getDefiningFeature();
            }
            for (Classifier classifier : ((InstanceSpecification) getModelElement()).getClassifiers()) {
                if (classifier instanceof Association) {
                    // The last classifier that is an association wins.
                    association = (Association) classifier;
                }
            }
        }
        // An index past the member ends gives null rather than an exception.
        if (association == null || association.getMemberEnds().size() <= index) {
            return null;
        }
        return association.getMemberEnds().get(index);
    }

    /**
     * Whether a value of the slot is the instance that the presentation shows.
     */
    private static boolean holds(Slot slot, Presentation end) {
        // A null end holds nothing; only instance values count.
        return end != null && slot.getValues().stream().anyMatch(value -> value instanceof InstanceValue
                && ((InstanceValue) value).getInstance() == end.getModelElement());
    }

    /**
     * The aggregation drawn at the source, a diamond at the whole: UML gives it to the end at
     * the other side, the part's end (end 0). The target's is read from end 1 likewise.
     */
    public AggregationKind getSourceAggregation() {
        // End 0 for the source and end 1 for the target, the reverse of navigability below.
        Property end = getAssociationEnd(0);
        return end == null ? AggregationKind.NONE_LITERAL : end.getAggregation();
    }

    public AggregationKind getTargetAggregation() {
        Property end = getAssociationEnd(1);
        return end == null ? AggregationKind.NONE_LITERAL : end.getAggregation();
    }

    public boolean isSourceNavigable() {
        // Navigability reads the end at that side: end 1 for the source, end 0 for the target.
        Property end = getAssociationEnd(1);
        return end != null && end.isNavigable();
    }

    public boolean isTargetNavigable() {
        Property end = getAssociationEnd(0);
        return end != null && end.isNavigable();
    }

    /**
     * The place of an edit button beside end A: dx along the first segment from the first point
     * and dy to its left.
     */
    public Point2 getRoleAButtonPosition(double dx, double dy) {
        return endButtonPosition(true, dx, dy);
    }

    /**
     * The place of an edit button beside end B: dx along the last segment from the last point
     * and dy to its left.
     */
    public Point2 getRoleBButtonPosition(double dx, double dy) {
        return endButtonPosition(false, dx, dy);
    }

    /**
     * The size of an edit button, as its icon is.
     */
    private static final double BUTTON_SIZE = 16;

    /**
     * As getRoleAButtonPosition, on the other side of the line, the share of a button's size
     * between the line and the button.
     */
    public Point2 getMultiplicityAButtonPosition(double dx, double share) {
        // With share 0 the offset is -8, half a button; share 0.25 gives -12, both on the side
        // opposite the role button.
        return endButtonPosition(true, dx, -(share + 0.5) * BUTTON_SIZE);
    }

    /**
     * As getRoleBButtonPosition, on the other side of the line, the share of a button's size
     * between the line and the button.
     */
    public Point2 getMultiplicityBButtonPosition(double dx, double share) {
        return endButtonPosition(false, dx, -(share + 0.5) * BUTTON_SIZE);
    }

    /**
     * dx runs from the end along its segment toward the neighbouring point; each unit of dy moves
     * by (uy, -ux), the left side of that direction.
     */
    private Point2 endButtonPosition(boolean atStart, double dx, double dy) {
        List<Point2> points = getPoints();
        // No points: a default point.
        if (points.isEmpty()) {
            return new Point2();
        }
        Point2 end = atStart ? points.get(0) : points.get(points.size() - 1);
        if (points.size() < 2) {
            // A single point is taken as a segment pointing toward +x.
            return new Point2(end.x + dx, end.y - dy);
        }
        Point2 next = atStart ? points.get(1) : points.get(points.size() - 2);
        double length = end.distance(next);
        // Two points at one place also fall back to the +x direction, which avoids a division by
        // zero.
        double ux = length == 0 ? 1 : (next.x - end.x) / length;
        double uy = length == 0 ? 0 : (next.y - end.y) / length;
        // For example, end (0, 0), next (10, 0), dx 5 and dy 8 give (5, -8). At end B the
        // direction points back along the path, so its left is the path's right.
        return new Point2(end.x + ux * dx + uy * dy, end.y + uy * dx - ux * dy);
    }
}
