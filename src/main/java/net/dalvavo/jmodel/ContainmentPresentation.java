package net.dalvavo.jmodel;

/**
 * A containment: a line with a crossed circle at the owner.
 */
public class ContainmentPresentation extends PathPresentation {
    private ContainmentGroupPresentation group;

    /**
     * The group whose tree the relation is drawn in, or null.
     */
    public ContainmentGroupPresentation getGroup() {
        return group;
    }

    public void setGroup(ContainmentGroupPresentation group) {
        ContainmentGroupPresentation old = this.group;
        // The old group is left first, so the relation is a member of one group at most. Setting
        // the same group again moves it to the end of that group's members.
        if (old != null) {
            old.removeMember(this);
        }
        this.group = group;
        if (group != null) {
            group.addMember(this);
        }
        fireChange("group", old, group);
    }

    public boolean isGrouped() {
        return group != null;
    }
}
