package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.EnumerationLiteral;

/**
 * An enumeration shown as a box with its literals.
 */
public class EnumerationPresentation extends DataTypePresentation {
    private boolean literalVisible = true;

    /**
     * Whether the literal compartment is shown.
     */
    public boolean isLiteralVisible() {
        return literalVisible;
    }

    public void setLiteralVisible(boolean literalVisible) {
        boolean old = this.literalVisible;
        this.literalVisible = literalVisible;
        // The field is set before the event fires, so a listener that reads the getter sees the
        // new value.
        fireChange("literalVisible", old, literalVisible);
    }

    /**
     * The texts of the literals, one array per literal: its name and, when it has a
     * specification, " = " and the value.
     */
    public List<String[]> getLiteralTexts() {
        List<String[]> texts = new ArrayList<String[]>();
        // Any other model element, or none, gives an empty list rather than failing.
        if (getModelElement() instanceof Enumeration) {
            for (EnumerationLiteral literal : ((Enumeration) getModelElement()).getOwnedLiterals()) {
                // A literal without a name still gets its entry, with "" as its name.
                String name = literal.getName() == null ? "" : literal.getName();
                if (literal.getSpecification() != null) {
                    // Kept as three parts so a view can draw them apart; formatLiteral joins them,
                    // so "RED", " = ", "1" gives "RED = 1".
                    texts.add(new String[] {name, " = ", literal.getSpecification().stringValue()});
                } else {
                    texts.add(new String[] {name});
                }
            }
        }
        return texts;
    }

    /**
     * The parts of a literal text joined, null parts left out.
     */
    public String formatLiteral(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * The width of the widest literal.
     */
    public double getLiteralWidth() {
        // Stays 0 when there are no literals.
        double width = 0;
        for (String[] parts : getLiteralTexts()) {
            width = Math.max(width, getTextWidth(formatLiteral(parts)));
        }
        return width;
    }
}
