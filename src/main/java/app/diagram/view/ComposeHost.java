package app.diagram.view;

import org.eclipse.uml2.uml.Namespace;

/**
 * The namespace that content assist is limited to: the one the edited element belongs to.
 */
public class ComposeHost {

    /**
     * Stored as given; it is not checked for null here.
     */
    private final Namespace namespace;

    public ComposeHost(Namespace namespace) {
        this.namespace = namespace;
    }

    public Namespace getNamespace() {
        return namespace;
    }
}
