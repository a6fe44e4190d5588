/*
 * Drives Main from file to window. readProject loads a project file into a ProjectView, and open
 * builds the main JFrame with one internal frame per diagram. main does both for each path given
 * and writes a line to System.err for each file it cannot read. Windows are built on the Swing
 * event thread through invokeAndWait, and each test disposes its window in finally so it does not
 * outlive the test. The tests also check what Main registers in the shared AppContext,
 * ProjectAccessor and PartLookup.
 */
package net.dalvavo.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.diagram.view.AppContext;
import app.diagram.view.PartLookup;
import app.diagram.view.ProjectAccessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ProjectView;

import org.eclipse.uml2.uml.NamedElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @Test
    void startsOnTheExampleFileWithAnEditorFramePerDiagram() throws Exception {
        // The relative path is resolved against the working directory, so the examples folder must
        // be reachable from where the tests run.
        ProjectView project = Main.readProject(Paths.get("examples/shop.xml"));
        assertEquals("Shop", project.getModel().getName());
        UMLDiagram diagram = project.getDiagrams().get(0);
        // Presentation 1 of the first diagram is the Order class; reading sets its back-reference
        // to the diagram and keeps its x of 320.
        ClassifierPresentation order = (ClassifierPresentation) diagram.getPresentations().get(1);
        assertEquals("Order", ((NamedElement) order.getModelElement()).getName());
        assertSame(diagram, order.getDiagram());
        assertEquals(320, order.getLocation().x);

        // A one-element array lets the lambda run on the event thread hand the window back to this
        // thread.
        JFrame[] window = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> window[0] = Main.open(Collections.singletonList(project)));
        try {
            assertSame(window[0], AppContext.instance.getMainFrame());
            assertSame(project, ProjectAccessor.INSTANCE.getProject());
            JInternalFrame[] frames = ((JDesktopPane) window[0].getContentPane()).getAllFrames();
            assertEquals(1, frames.length);
            assertEquals("Shop classes", frames[0].getTitle());
            // The only diagram gets the only frame, titled after the diagram and opened maximized.
            assertTrue(frames[0].isMaximum());
            DiagramView view = (DiagramView) ((JScrollPane) frames[0].getContentPane()).getViewport().getView();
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
    void eachFileThatCannotBeReadIsReportedInALineAndTheOthersOpen(@TempDir Path dir) throws Exception {
        // missing is never created, and empty exists with no content; these are the two failure
        // cases the test expects.
        Path missing = dir.resolve("missing.xml");
        Path empty = Files.createFile(dir.resolve("empty.xml"));
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        // System.err is swapped for an autoflushing buffer and restored in finally, so later
        // output reaches the real stream again.
        System.setErr(new java.io.PrintStream(err, true));
        try {
            // The paths are given in this order, and the expected messages follow the same order,
            // one line each.
            Main.main(new String[] {missing.toString(), empty.toString(), "examples/states.xml"});
        } finally {
            System.setErr(stderr);
        }
        // main does not return the window, so it is read back from AppContext.
        JFrame window = AppContext.instance.getMainFrame();
        try {
            assertEquals(Arrays.asList("cannot open " + missing + ": no such file",
                    "cannot open " + empty + ": no project in it"), err.toString().lines()
                    .filter(line -> line.startsWith("cannot open")).collect(Collectors.toList()));
            // states.xml is the one readable file here, and it yields the only frame.
            assertEquals(1, ((JDesktopPane) window.getContentPane()).getAllFrames().length);
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }

    @Test
    void aLabelThatTheFileLeavesUnplacedStandsWhereANewRelationsWouldSizedToItsText(@TempDir Path dir)
            throws Exception {
        // (?s) lets .*? cross line breaks, and the lazy match stops at the first closing void
        // after each nameLabel property. Each nameLabel block is removed and the blocks around it
        // stay.
        Path file = Files.writeString(dir.resolve("shop.xml"), Files.readString(Paths.get("examples/shop.xml"))
                .replaceAll("(?s)\n   <void property=\"nameLabel\">.*?\n   </void>", ""));
        PathPresentation places = (PathPresentation) Main.readProject(file).getDiagrams().get(0).getPresentations()
                .stream().filter(p -> p instanceof PathPresentation).findFirst().get();
        LabelPresentation name = places.getNameLabel();
        // The unplaced name label is put at (240,62) and sized from its own text: the width of
        // "places" by one line height.
        assertEquals(new Area(240, 62, name.getTextWidth("places"), name.getLineHeight()), name.getBounds());
        // a label that the file placed stays
        assertEquals(new Point2(164, 62), places.getRoleLabels().get(0).getLocation());
    }

    @Test
    void aFileThatDoesNotBuildAProjectIsRefused(@TempDir Path dir) throws Exception {
        Path broken = dir.resolve("broken.xml");
        Files.writeString(broken, "<java><object class=\"no.such.Type\"/></java>");
        // The XML names a class that does not exist, and readProject must report this as an
        // IOException.
        assertThrows(IOException.class, () -> Main.readProject(broken));
    }
}
