package net.dalvavo.jmodel;

import app.diagram.view.ComposeHost;

import java.util.List;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Package;

/**
 * A model index that limits content assist to the namespace of the edited element.
 */
public class ScopedModelIndex extends ModelIndex {

    /**
     * The search starts from the host's namespace, not from the root package this index was built
     * on.
     */
    public ScopedModelIndex(Package root) {
        super(root);
    }

    /**
     * The classifiers contained, at any depth, in the host's namespace.
     */
    public List<Classifier> getCandidatesIn(ComposeHost host) {
        return collect(host.getNamespace(), Classifier.class);
    }
}
