package net.dalvavo.jmodel;

import java.util.List;

import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;

/**
 * A connector between two parts or ports.
 */
public class ConnectorPresentation extends PathPresentation {
    private boolean roleNameVisible = true;

    /**
     * Whether the end names are shown.
     */
    public boolean isRoleNameVisible() {
        return roleNameVisible;
    }

    public void setRoleNameVisible(boolean roleNameVisible) {
        boolean old = this.roleNameVisible;
        this.roleNameVisible = roleNameVisible;
        fireChange("roleNameVisible", old, roleNameVisible);
    }

    /**
     * The part or port at the connector's source end, or null.
     */
    public ConnectableElement getSourceEnd() {
        // The connector's first end is the source.
        return end(0);
    }

    /**
     * The part or port at the connector's target end, or null.
     */
    public ConnectableElement getTargetEnd() {
        // The second end is the target.
        return end(1);
    }

    private ConnectableElement end(int index) {
        // A presentation of anything but a Connector has no ends.
        if (getModelElement() instanceof Connector) {
            List<ConnectorEnd> ends = ((Connector) getModelElement()).getEnds();
            // A connector with fewer ends than the index gives null instead of an index error.
            return index < ends.size() ? ends.get(index).getRole() : null;
        }
        return null;
    }
}
