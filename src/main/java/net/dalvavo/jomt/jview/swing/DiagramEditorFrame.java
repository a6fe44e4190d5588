package net.dalvavo.jomt.jview.swing;

import app.diagram.view.AppContext;

import javax.swing.JInternalFrame;

import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.jomt.jview.DiagramView;

/**
 * The editor frame of one diagram: an internal frame of the main window holding the diagram's
 * view, which becomes the current one.
 */
public class DiagramEditorFrame extends InternalFrameBase {

    public DiagramEditorFrame(DiagramView diagramView, WidgetContainer desktop) {
        internalFrame = (JInternalFrame) addFrame(desktop).getComponent();
        internalFrame.setTitle(diagramView.getDiagram().getName());
        internalFrame.setContentPane(diagramView);
        hideTitleBarIfConfigured();
        maximize();
        AppContext.instance.addOpenDiagram(diagramView);
    }
}
