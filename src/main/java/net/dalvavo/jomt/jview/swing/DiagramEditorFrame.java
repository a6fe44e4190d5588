package net.dalvavo.jomt.jview.swing;

import app.diagram.view.AppContext;
import app.diagram.view.ProjectAccessor;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ProjectView;

/**
 * The editor frame of one diagram of the current project: an internal frame of the main window
 * holding the diagram's view in a scroll pane; the view becomes the current one, with its project,
 * whenever the frame is selected. Closing the frame releases the diagram's view and unhooks its
 * figures from the presentations.
 */
public class DiagramEditorFrame extends InternalFrameBase {

    public DiagramEditorFrame(DiagramView diagramView, WidgetContainer desktop) {
        internalFrame = (JInternalFrame) addFrame(desktop).getComponent();
        internalFrame.setTitle(diagramView.getDiagram().getName());
        // The scroll pane follows the view's preferred size, set from the diagram's bounds and
        // zoom.
        internalFrame.setContentPane(new JScrollPane(diagramView));
        hideTitleBarIfConfigured();
        maximize();
        // Undone by removeOpenDiagram when the frame closes.
        AppContext.instance.addOpenDiagram(diagramView);
        // The project current now, made current again whenever this frame is activated.
        ProjectView project = ProjectAccessor.INSTANCE.getProject();
        internalFrame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                AppContext.instance.setDiagramView(diagramView);
                ProjectAccessor.INSTANCE.setProject(project);
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // A frame disposed of again tells its closing again: the view is released once.
                internalFrame.removeInternalFrameListener(this);
                // Releases the hold that acquire took in DiagramView's constructor before
                // disposing of the view.
                diagramView.getPartLookup().release();
                diagramView.getPartLookup().dispose();
                AppContext.instance.removeOpenDiagram(diagramView);
            }
        });
    }
}
