/*
 * Shows an association class as a classifier node, passing its presentation straight to
 * ClassifierNodeView.
 */
package app.diagram.view;

import net.dalvavo.jmodel.AssociationClassPresentation;

public class AssociationClassView extends ClassifierNodeView {
    public AssociationClassView(AssociationClassPresentation classPresentation) {
        super(classPresentation);
    }
}
