package app.diagram.view;

/**
 * A content-assist candidate that stands for an attribute.
 */
public class AttributeCandidate {
}
