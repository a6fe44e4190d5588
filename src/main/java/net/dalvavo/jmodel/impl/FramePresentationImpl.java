package net.dalvavo.jmodel.impl;

import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jmodel.UMLCommunicationDiagram;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.UMLSequenceDiagram;
import net.dalvavo.jmodel.UMLUseCaseDiagram;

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
        String name = diagram.getName() == null ? "" : diagram.getName();
        String kind;
        if (diagram instanceof UMLSequenceDiagram) {
            kind = "sd";
        } else if (diagram instanceof UMLCommunicationDiagram) {
            kind = "sd";
        } else if (diagram instanceof UMLUseCaseDiagram) {
            kind = "uc";
        } else if (diagram instanceof UMLClassDiagram) {
            kind = "class";
        } else {
            return name;
        }
        return kind + " " + name;
    }
}
