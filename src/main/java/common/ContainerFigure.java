package common;

import app.diagram.view.ChildFigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A figure whose children include its members, such as the rows of a compartment; a member is
 * always a child, but not every child is a member.
 */
public class ContainerFigure extends ChildFigure {

    private final List<ChildFigure> members = new ArrayList<ChildFigure>();

    public List<ChildFigure> getMembers() {
        // Read-only, so members change only through addMember, which always adds a member as a
        // child first.
        return Collections.unmodifiableList(members);
    }

    public void addMember(ChildFigure member) {
        addChild(member);
        members.add(member);
    }
}
