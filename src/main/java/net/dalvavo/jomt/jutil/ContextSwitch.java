package net.dalvavo.jomt.jutil;

import app.diagram.view.ComposeHost;

import net.dalvavo.jmodel.ModelIndex;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.util.UMLSwitch;

/**
 * Finds the namespace that content assist is limited to for an element: the nearest package
 * that holds it, when that package lies in the index's model; otherwise null.
 */
public class ContextSwitch extends UMLSwitch<Object> {

    private final ModelIndex index;

    public ContextSwitch(ModelIndex index) {
        this.index = index;
    }

    @Override
    public Object caseElement(Element element) {
        Package nearest = element.getNearestPackage();
        // An element in no package, or in a package outside the index's root, gives null, so
        // content assist gets no namespace limit.
        if (nearest == null || !EcoreUtil.isAncestor(index.getRoot(), nearest)) {
            return null;
        }
        return new ComposeHost(nearest);
    }
}
