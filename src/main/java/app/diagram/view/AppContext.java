package app.diagram.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import net.dalvavo.jomt.jview.DiagramView;

/**
 * The program's state: the main window, the diagram views open in it, the current one, and the
 * editor's current mode.
 */
public class AppContext {

    /**
     * One shared instance, made when the class loads.
     */
    public static final AppContext instance = new AppContext();
    /**
     * When set, editor frames are not maximized as they open.
     */
    public static boolean noAutoMaximize;

    private JFrame mainFrame;
    private DiagramView diagramView;
    private final List<DiagramView> openDiagrams = new ArrayList<DiagramView>();
    private String mode;

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public void setMainFrame(JFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    /**
     * The current diagram view, null when none is open.
     */
    public DiagramView getDiagramView() {
        return diagramView;
    }

    public void setDiagramView(DiagramView diagramView) {
        this.diagramView = diagramView;
    }

    public List<DiagramView> getOpenDiagrams() {
        // A read-only view that follows later opens and closes; changes go through addOpenDiagram
        // and removeOpenDiagram.
        return Collections.unmodifiableList(openDiagrams);
    }

    /**
     * Registers a newly opened view, which becomes the current one.
     */
    public void addOpenDiagram(DiagramView view) {
        // Adding the same view twice lists it twice, and removeOpenDiagram then drops only one
        // entry.
        openDiagrams.add(view);
        diagramView = view;
    }

    /**
     * Unregisters a view that closed; when it was the current one, there is none until another
     * view becomes current.
     */
    public void removeOpenDiagram(DiagramView view) {
        openDiagrams.remove(view);
        // Compared by identity, so closing another view keeps the current one.
        if (diagramView == view) {
            diagramView = null;
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
