/*
 * Holds a project's UML model and its diagrams; the model stays null until set, and diagrams are
 * only appended.
 */
package net.dalvavo.jomt.jview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.jmodel.ModelIndex;
import net.dalvavo.jmodel.UMLDiagram;

import org.eclipse.uml2.uml.Model;

/**
 * A project: its UML model and its diagrams.
 */
public class ProjectView {

    private Model model;
    private final List<UMLDiagram> diagrams = new ArrayList<UMLDiagram>();

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public List<UMLDiagram> getDiagrams() {
        // A read-only view that still shows diagrams added later.
        return Collections.unmodifiableList(diagrams);
    }

    public void addDiagram(UMLDiagram diagram) {
        diagrams.add(diagram);
    }

    /**
     * Starts null; nothing here sets it.
     */
    public ModelIndex modelIndex;
}
