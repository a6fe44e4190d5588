package net.dalvavo.jmodel.impl;

import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jmodel.UMLCommunicationDiagram;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.UMLSequenceDiagram;
import net.dalvavo.jmodel.UMLUseCaseDiagram;

import org.eclipse.uml2.uml.Interaction;

/**
 * The frame of a diagram as the factory makes it: it names its diagram.
 */
public class FramePresentationImpl extends FramePresentation {

    /**
     * The heading of the frame: the diagram's kind as UML abbreviates it and its name, for
     * example "sd Checkout"; "" without a diagram.
     */
    public String getDiagramTitle() {
        UMLDiagram diagram = getDiagram();
        if (diagram == null) {
            return "";
        }
        // An unnamed diagram counts as "", so a known kind still gives its abbreviation with a
        // trailing space, e.g. "sd ".
        String name = diagram.getName() == null ? "" : diagram.getName();
        String kind;
        if (diagram instanceof UMLSequenceDiagram) {
            kind = "sd";
        } else if (diagram instanceof UMLCommunicationDiagram) {
            // Communication diagrams show an interaction as well, so their frame takes the same
            // "sd" as sequence diagrams.
            kind = "sd";
        } else if (diagram instanceof UMLUseCaseDiagram) {
            kind = "uc";
        } else if (diagram instanceof UMLClassDiagram) {
            kind = "class";
        } else {
            // Other kinds have no abbreviation, so the title is the bare name.
            return name;
        }
        return kind + " " + name;
    }

    /**
     * No text of its own where the frame of a named sequence or communication diagram shows the
     * interaction: the diagram title after the label names it ("sd Checkout").
     */
    @Override
    protected String getDefaultLabel() {
        // The default label is dropped only when a diagram title follows it. An unnamed diagram
        // keeps the default label, since its title would carry only the kind.
        return getModelElement() instanceof Interaction && getDiagram() != null && getDiagram().getName() != null
                && (getDiagram() instanceof UMLSequenceDiagram || getDiagram() instanceof UMLCommunicationDiagram) ? ""
                        : super.getDefaultLabel();
    }

    /**
     * The title set; without one, on the diagrams whose frame hides its label (class and use case
     * diagrams), the diagram title, which the label shows after its text on the others.
     */
    @Override
    public String getTitle() {
        // A title that was set always wins. On other kinds a missing title stays null, because
        // their label line already carries the diagram title.
        return super.getTitle() == null && isLabelHidden() ? getDiagramTitle() : super.getTitle();
    }

    /**
     * The width of the label's line: where the label is shown, the text and, on a named diagram,
     * the diagram title after it.
     */
    @Override
    public double getLabelWidth() {
        if (isLabelHidden() || getDiagram() == null || getDiagram().getName() == null) {
            return super.getLabelWidth();
        }
        // trim drops the space that an empty label leaves, e.g. "" + " " + "sd Checkout" measures
        // as "sd Checkout".
        return getTextWidth((getLabel() + " " + getDiagramTitle()).trim());
    }

    private boolean isLabelHidden() {
        return getDiagram() instanceof UMLClassDiagram || getDiagram() instanceof UMLUseCaseDiagram;
    }
}
