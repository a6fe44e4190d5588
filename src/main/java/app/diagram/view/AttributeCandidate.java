package app.diagram.view;

import org.eclipse.uml2.uml.Property;

/**
 * A content-assist candidate that stands for an attribute.
 */
public class AttributeCandidate {

    private final Property attribute;

    public AttributeCandidate(Property attribute) {
        this.attribute = attribute;
    }

    public Property getAttribute() {
        return attribute;
    }
}
