package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.ClassifierTemplateParameter;
import org.eclipse.uml2.uml.Feature;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;

/**
 * The members that a classifier box lists, and where its compartments start.
 */
public final class ClassifierPresentationUtil {

    private ClassifierPresentationUtil() {
    }

    private static Classifier classifierOf(ClassifierPresentation presentation) {
        // A presentation without a classifier element yields null, and the member lists are then
        // empty.
        return presentation.getModelElement() instanceof Classifier
                ? (Classifier) presentation.getModelElement() : null;
    }

    /**
     * The attributes listed in the box: the classifier's own attributes that are not the ends of
     * an association (those are shown on the association line).
     */
    public static List<Property> getAttributes(ClassifierPresentation presentation) {
        List<Property> attributes = new ArrayList<Property>();
        Classifier classifier = classifierOf(presentation);
        if (classifier != null) {
            for (Property attribute : classifier.getAttributes()) {
                // Association ends are left out, since the association line shows them.
                if (attribute.getAssociation() == null) {
                    attributes.add(attribute);
                }
            }
        }
        return attributes;
    }

    /**
     * The operations listed in the box.
     */
    public static List<Operation> getOperations(ClassifierPresentation presentation) {
        List<Operation> operations = new ArrayList<Operation>();
        Classifier classifier = classifierOf(presentation);
        if (classifier != null) {
            for (Feature feature : filterOperations(presentation, classifier.getOperations())) {
                // The cast holds because filterOperations keeps only Operations.
                operations.add((Operation) feature);
            }
        }
        return operations;
    }

    /**
     * The operations among the given objects, in order; none when the box hides its operations.
     */
    public static List<Feature> filterOperations(ClassifierPresentation presentation, List<?> operations) {
        List<Feature> shown = new ArrayList<Feature>();
        // Hidden operations yield an empty list, so their widths and heights are not counted
        // either.
        if (presentation.isOperationsVisible()) {
            for (Object operation : operations) {
                if (operation instanceof Operation) {
                    shown.add((Operation) operation);
                }
            }
        }
        return shown;
    }

    /**
     * The y of the line under the name compartment: below the stereotypes, the name and the
     * properties, with 4 of padding above and below.
     */
    public static double getNameCompartmentBottom(ClassifierPresentation presentation) {
        // For example, top 0, stereotypes 15, name 15 and properties 0 give 4 + 15 + 15 + 0 + 4 =
        // 38.
        return presentation.getTop() + 4 + presentation.getStereotypeHeight() + presentation.getNameHeight()
                + presentation.getPropertyAreaHeight() + 4;
    }

    /**
     * The y of the line above the attributes: under the name compartment, and under the literals
     * of an enumeration that shows them (a line each, with 4 of padding above and below).
     */
    public static double getAttributeSeparatorY(ClassifierPresentation presentation) {
        double y = getNameCompartmentBottom(presentation);
        // Literals add space only when shown and not in icon notation. 3 literals at a line height
        // of 15 add 8 + 45 = 53.
        if (presentation instanceof EnumerationPresentation
                && ((EnumerationPresentation) presentation).isLiteralVisible()
                && presentation.getNotation() != LabelPresentation.NOTATION_ICON) {
            y += 8 + ((EnumerationPresentation) presentation).getLiteralTexts().size() * presentation.getLineHeight();
        }
        return y;
    }

    /**
     * The y of the line above the operations: below the attributes, when they are shown, with 4
     * of padding above and below them.
     */
    public static double getOperationSeparatorY(ClassifierPresentation presentation) {
        double y = getAttributeSeparatorY(presentation);
        // Hidden attributes add nothing, not even the 8 of padding.
        if (presentation.isAttributesVisible()) {
            y += 8;
            for (Property attribute : getAttributes(presentation)) {
                // Each attribute's height is measured on its formatted text, so multiline text
                // counts fully.
                y += presentation.getMemberHeight(attribute);
            }
        }
        return y;
    }

    /**
     * The parts of a template parameter's text: its name, and " > " with the name of its
     * constraining classifier when it has one (null parts otherwise).
     */
    public static String[] getParameterParts(ClassifierTemplateParameter parameter) {
        // The name stays null when the parametered element is not a Classifier.
        String name = null;
        if (parameter.getParameteredElement() instanceof Classifier) {
            name = ((Classifier) parameter.getParameteredElement()).getName();
        }
        String constraint = null;
        if (!parameter.getConstrainingClassifiers().isEmpty()) {
            // Only the first constraining classifier is shown.
            constraint = parameter.getConstrainingClassifiers().get(0).getName();
        }
        // The separator is null together with the constraint, so joining the non-null parts gives
        // "T > Number" or just "T".
        return new String[] {name, constraint == null ? null : " > ", constraint};
    }
}
