package app.diagram.view;

import net.dalvavo.jmodel.ModelIndex;
import net.dalvavo.jomt.jview.ProjectView;

/**
 * Holds the current project: its UML model and the model index that content assist searches.
 */
public class ProjectAccessor {

    public static final ProjectAccessor INSTANCE = new ProjectAccessor();

    private ProjectView project;

    /**
     * Null when no project has been set, or after setProject(null).
     */
    public ProjectView getProject() {
        return project;
    }

    /**
     * Makes the project the current one; a project whose file set no model index gets one over
     * its whole model.
     */
    public void setProject(ProjectView project) {
        // Null is accepted and clears the current project.
        this.project = project;
        // The index is built only once per project and kept on it, so later calls reuse it.
        if (project != null && project.modelIndex == null) {
            project.modelIndex = new ModelIndex(project.getModel());
        }
    }
}
