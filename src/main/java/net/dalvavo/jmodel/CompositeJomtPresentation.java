package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;

/**
 * A group of relations that run together into one shared point and on to their common end (the
 * subclasses of one generalization tree, the members of one containment).
 */
public class CompositeJomtPresentation extends Presentation {

    /** The members leave the group point downwards, their lines turn vertically first. */
    public static final int VERTICAL = 0;
    /** The members leave the group point sideways, their lines turn horizontally first. */
    public static final int HORIZONTAL = 1;

    private final List<BinaryRelationPresentation> members = new ArrayList<BinaryRelationPresentation>();
    private Point2 groupPoint = new Point2();
    private int direction = VERTICAL;

    public List<BinaryRelationPresentation> getMembers() {
        return Collections.unmodifiableList(members);
    }

    public void addMember(BinaryRelationPresentation member) {
        // A member is held once; adding it again changes nothing and fires no change.
        if (!members.contains(member)) {
            members.add(member);
            fireChange("members", null, member);
        }
    }

    public void removeMember(BinaryRelationPresentation member) {
        // Only a member that was really in the list fires a change.
        if (members.remove(member)) {
            fireChange("members", member, null);
        }
    }

    /**
     * A copy of the point where the members' lines meet.
     */
    public Point2 getGroupPoint() {
        // A copy, so a caller that moves the point it got does not move the group without a change
        // being fired.
        return new Point2(groupPoint);
    }

    public void setGroupPoint(Point2 groupPoint) {
        Point2 old = this.groupPoint;
        // Keeps its own copy, so later changes to the caller's point do not reach the group. The
        // change carries the caller's point as the new value.
        this.groupPoint = new Point2(groupPoint);
        fireChange("groupPoint", old, groupPoint);
    }

    /**
     * VERTICAL or HORIZONTAL.
     */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        int old = this.direction;
        this.direction = direction;
        fireChange("direction", old, direction);
    }

    /**
     * The rectangle around the members' lines.
     */
    @Override
    public Area getBounds() {
        Area bounds = null;
        for (BinaryRelationPresentation member : members) {
            if (bounds == null) {
                // The first member's rectangle starts the union, and each later one is added into
                // it.
                bounds = member.getBounds();
            } else {
                bounds.add(member.getBounds());
            }
        }
        // With no members, the group is an empty rectangle at the group point.
        return bounds == null ? new Area(groupPoint.x, groupPoint.y, 0, 0) : bounds;
    }
}
