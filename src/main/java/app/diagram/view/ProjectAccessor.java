package app.diagram.view;

import net.dalvavo.jomt.jview.ProjectView;

/**
 * Holds the current project.
 */
public class ProjectAccessor {

    public static final ProjectAccessor INSTANCE = new ProjectAccessor();

    private ProjectView project;

    public ProjectView getProject() {
        return project;
    }

    public void setProject(ProjectView project) {
        this.project = project;
    }
}
