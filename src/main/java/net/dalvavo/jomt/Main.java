package net.dalvavo.jomt;

import app.diagram.view.AppContext;
import app.diagram.view.ProjectAccessor;
import app.diagram.view.SwingWidget;

import java.beans.XMLDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ProjectView;
import net.dalvavo.jomt.jview.swing.DiagramEditorFrame;

import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

/**
 * The start: opens the main window and shows each diagram of each diagram file named on the
 * command line in an editor frame of its own.
 */
public class Main {

    static {
        // The UML metamodel, standard profiles and libraries with their pathmap locations, so
        // that a diagram file can load the metaclasses, define a profile and apply stereotypes.
        UMLResourcesUtil.init(null);
    }

    /**
     * Opens the diagram files named; each one that cannot be read is reported in one line on
     * the error stream, and the others open.
     */
    public static void main(String[] args) throws Exception {
        List<ProjectView> projects = new ArrayList<ProjectView>();
        for (String file : args) {
            try {
                // A file that fails is skipped, so the files after it still open.
                projects.add(readProject(Paths.get(file)));
            } catch (IOException e) {
                // Only these two causes get wording of their own; any other cause prints the
                // exception's message as it is.
                System.err.println("cannot open " + file + ": " + (e instanceof NoSuchFileException ? "no such file"
                        : e instanceof AccessDeniedException ? "access denied" : e.getMessage()));
            }
        }
        // The windows are made on the event dispatch thread; invokeAndWait keeps main from
        // returning before they exist.
        SwingUtilities.invokeAndWait(() -> open(projects));
    }

    /**
     * Reads a diagram file: an XMLEncoder file whose one object is the project, built with the
     * UML model and the diagrams through their own factories and setters. A file that builds no
     * project is refused. A relation's label that the file leaves unplaced is placed, and an
     * applied stereotype that has no label of the relation gets one.
     */
    public static ProjectView readProject(Path file) throws IOException {
        List<Exception> errors = new ArrayList<Exception>();
        try (InputStream in = Files.newInputStream(file);
                XMLDecoder decoder = new XMLDecoder(in, null, errors::add)) {
            Object project;
            try {
                project = decoder.readObject();
            } catch (ArrayIndexOutOfBoundsException noObject) {
                project = null;
            }
            if (!errors.isEmpty() || !(project instanceof ProjectView)) {
                // The first recorded decoder error is kept as the cause; a wrong or missing object
                // has none.
                throw new IOException("no project in it", errors.isEmpty() ? null : errors.get(0));
            }
            // the labels that the factory made and the file left where they were made
            for (UMLDiagram diagram : ((ProjectView) project).getDiagrams()) {
                for (Presentation presentation : diagram.getPresentations()) {
                    if (presentation instanceof BinaryRelationPresentation) {
                        ((BinaryRelationPresentation) presentation).placeLabels();
                    }
                }
            }
            return (ProjectView) project;
        }
    }

    /**
     * Opens the main window, and an editor frame for every diagram; the last project is the
     * current one.
     */
    public static JFrame open(List<ProjectView> projects) {
        JFrame frame = new JFrame("Diagrams");
        JDesktopPane desktop = new JDesktopPane();
        frame.setContentPane(desktop);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1024, 768);
        frame.setVisible(true);
        AppContext.instance.setMainFrame(frame);
        for (ProjectView project : projects) {
            // Each project becomes current in turn while its frames are made, so the last one
            // stays current.
            ProjectAccessor.INSTANCE.setProject(project);
            for (UMLDiagram diagram : project.getDiagrams()) {
                new DiagramEditorFrame(new DiagramView(diagram), new SwingWidget(desktop));
            }
        }
        return frame;
    }
}
