package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.model.ModelChange;
import net.dalvavo.golf.model.ModelChangeEvent;
import net.dalvavo.golf.model.ModelController;

/**
 * A diagram: its name and the presentations on it.
 */
public class UMLDiagram {

    private String name;
    private boolean flowchart;
    private boolean rectilinear;
    private final List<Presentation> presentations = new ArrayList<Presentation>();
    private final ModelController controller = new ModelController();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A flowchart joins its activity nodes with flow transitions instead of control and object
     * flows.
     */
    public boolean isFlowchart() {
        return flowchart;
    }

    public void setFlowchart(boolean flowchart) {
        this.flowchart = flowchart;
    }

    /**
     * A rectilinear diagram draws all its relations in horizontal and vertical segments.
     */
    public boolean isRectilinear() {
        return rectilinear;
    }

    public void setRectilinear(boolean rectilinear) {
        this.rectilinear = rectilinear;
    }

    /**
     * The presentations as the elements that take up room on the diagram.
     */
    public List<DiagramElement> getDiagramElements() {
        // The type witness compiles only because Presentation is a DiagramElement. Both views are
        // read-only but show later adds and removes.
        return Collections.<DiagramElement>unmodifiableList(presentations);
    }

    public List<Presentation> getPresentations() {
        return Collections.unmodifiableList(presentations);
    }

    /**
     * Tells the diagram's views of the presentations added and removed.
     */
    public ModelController getController() {
        return controller;
    }

    public void addPresentation(Presentation presentation) {
        // There is no duplicate check: adding the same presentation twice lists it twice and fires
        // ADD twice.
        presentations.add(presentation);
        // The diagram is set before the event fires, so listeners see the presentation already
        // attached.
        presentation.setDiagram(this);
        fireChange(ModelChange.ADD, presentation);
    }

    public void removePresentation(Presentation presentation) {
        // REMOVE fires only when the presentation was listed, and only its first occurrence is
        // removed.
        if (presentations.remove(presentation)) {
            // The presentation is detached before REMOVE fires, so listeners see it without a
            // diagram.
            presentation.setDiagram(null);
            fireChange(ModelChange.REMOVE, presentation);
        }
    }

    private void fireChange(int operation, Presentation presentation) {
        // Each event carries exactly one change.
        controller.fireChanges(new ModelChangeEvent(this,
                new ModelChange[] {new ModelChange(operation, presentation)}, null));
    }
}
