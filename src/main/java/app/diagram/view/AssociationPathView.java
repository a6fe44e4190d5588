/*
 * Draws an association path with the edge behaviour of AssociationEdgeView, given the path
 * presentation.
 */
package app.diagram.view;

import net.dalvavo.jmodel.AssociationPathPresentation;

public class AssociationPathView extends AssociationEdgeView {
    public AssociationPathView(AssociationPathPresentation path) {
        super(path);
    }
}
