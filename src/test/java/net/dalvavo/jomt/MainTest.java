package net.dalvavo.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.diagram.view.ActivityPartitionView;
import app.diagram.view.AppContext;
import app.diagram.view.BaseNodeView;
import app.diagram.view.ChildFigure;
import app.diagram.view.ConnectorFigure;
import app.diagram.view.IncludeView;
import app.diagram.view.PartLookup;
import app.diagram.view.ProjectAccessor;
import app.diagram.view.SequenceMessageFigure;
import app.diagram.view.TransitionFigure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.UMLCommunicationDiagram;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.UMLSequenceDiagram;
import net.dalvavo.jmodel.UMLUseCaseDiagram;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ProjectView;

import org.eclipse.uml2.uml.NamedElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @Test
    void startsOnTheExampleFileWithAnEditorFramePerDiagram() throws Exception {
        ProjectView project = Main.readProject(Paths.get("examples/shop.xml"));
        assertEquals("Shop", project.getModel().getName());
        UMLDiagram diagram = project.getDiagrams().get(0);
        ClassifierPresentation order = (ClassifierPresentation) diagram.getPresentations().get(1);
        assertEquals("Order", ((NamedElement) order.getModelElement()).getName());
        assertSame(diagram, order.getDiagram());
        assertEquals(320, order.getLocation().x);

        JFrame[] window = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> window[0] = Main.open(Collections.singletonList(project)));
        try {
            assertSame(window[0], AppContext.instance.getMainFrame());
            assertSame(project, ProjectAccessor.INSTANCE.getProject());
            JInternalFrame[] frames = ((JDesktopPane) window[0].getContentPane()).getAllFrames();
            assertEquals(1, frames.length);
            assertEquals("Shop classes", frames[0].getTitle());
            assertTrue(frames[0].isMaximum());
            DiagramView view = (DiagramView) frames[0].getContentPane();
            assertSame(diagram, view.getDiagram());
            assertSame(view, AppContext.instance.getDiagramView());
            // The frame shows the diagram's view: a view for every presentation, after the frame
            // and the grid.
            assertEquals(diagram.getPresentations().size() + 2, view.getPartLookup().getChildren().size());
            assertSame(view.getPartLookup(), PartLookup.getInstance(diagram));
        } finally {
            SwingUtilities.invokeAndWait(window[0]::dispose);
        }
    }

    @Test
    void theOtherExampleFilesEachShowADiagramOfTheirKind() throws Exception {
        String[] files = {"usecases", "activity", "states", "sequence", "communication"};
        Class<?>[] kinds = {UMLUseCaseDiagram.class, UMLDiagram.class, UMLDiagram.class, UMLSequenceDiagram.class,
            UMLCommunicationDiagram.class};
        // A view kind that each file shows: an include, a partition, a transition, a message, a
        // connector between objects.
        Class<?>[] shown = {IncludeView.class, ActivityPartitionView.class, TransitionFigure.class,
            SequenceMessageFigure.class, ConnectorFigure.class};
        for (int i = 0; i < files.length; i++) {
            UMLDiagram diagram = Main.readProject(Paths.get("examples", files[i] + ".xml")).getDiagrams().get(0);
            assertTrue(kinds[i].isInstance(diagram), files[i]);
            PartLookup view = new PartLookup(diagram);
            List<Class<?>> views = new ArrayList<Class<?>>();
            for (ChildFigure child : view.getChildren()) {
                views.add(child.getClass());
            }
            assertTrue(views.contains(shown[i]), files[i] + ": " + views);
            for (Presentation presentation : diagram.getPresentations()) {
                assertTrue(view.getChildren().stream().anyMatch(child -> child instanceof BaseNodeView
                        && ((PresentationModel) child.getModel()).getPresentation() == presentation),
                        files[i] + ": " + presentation);
            }
        }
    }

    @Test
    void aFileThatDoesNotBuildAProjectIsRefused(@TempDir Path dir) throws Exception {
        Path broken = dir.resolve("broken.xml");
        Files.writeString(broken, "<java><object class=\"no.such.Type\"/></java>");
        assertThrows(IOException.class, () -> Main.readProject(broken));
    }
}
