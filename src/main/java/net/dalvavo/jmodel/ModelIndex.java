package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;

/**
 * What content assist searches in a project: the classifiers and operations under the model,
 * read from the model at every call.
 */
public class ModelIndex {

    private final Package root;

    public ModelIndex(Package root) {
        this.root = root;
    }

    public Package getRoot() {
        return root;
    }

    /**
     * Every classifier under the model, in containment order.
     */
    public List<Classifier> getAllCandidates() {
        // A new list on each call, so later model edits show up on the next call; a null root
        // gives an empty list.
        return collect(root, Classifier.class);
    }

    /**
     * Every operation under the model, in containment order.
     */
    public List<Operation> getAllOperations() {
        return collect(root, Operation.class);
    }

    /**
     * The elements of the given type contained, at any depth, in the container.
     */
    protected static <T> List<T> collect(EObject container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (container == null) {
            return found;
        }
        // eAllContents walks depth first, parents before children, and leaves out the container
        // itself, so the root never appears.
        for (TreeIterator<EObject> i = container.eAllContents(); i.hasNext();) {
            EObject next = i.next();
            if (type.isInstance(next)) {
                found.add(type.cast(next));
            }
        }
        return found;
    }
}
