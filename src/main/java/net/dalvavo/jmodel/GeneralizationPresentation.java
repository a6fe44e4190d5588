package net.dalvavo.jmodel;

/**
 * A generalization: a line with a hollow triangle at the general end.
 */
public class GeneralizationPresentation extends PathPresentation {
    private GeneralizationGroupPresentation group;

    /**
     * The group whose tree the relation is drawn in, or null.
     */
    public GeneralizationGroupPresentation getGroup() {
        return group;
    }

    public void setGroup(GeneralizationGroupPresentation group) {
        GeneralizationGroupPresentation old = this.group;
        // The relation leaves its old group first, so it is a member of at most one group's tree.
        if (old != null) {
            old.removeMember(this);
        }
        this.group = group;
        // Null only detaches. The event fires after the membership of both groups is updated.
        if (group != null) {
            group.addMember(this);
        }
        fireChange("group", old, group);
    }

    public boolean isGrouped() {
        return group != null;
    }
}
