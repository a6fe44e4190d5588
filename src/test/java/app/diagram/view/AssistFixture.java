/*
 * Builds a test harness around the project read from the assist.xml resource. The constructor
 * reads the project, can swap in a scoped model index, opens the project's frame on the event
 * thread and installs a default uncaught-exception handler that collects errors; close() disposes
 * the frame and asserts that nothing was collected. Tests use label() to put editable labels on
 * the opened diagram view, element() to find model elements, type() and key() to send key events,
 * and popupWindow(), popupList() and popupHeader() to inspect the assist popup. Swing work goes
 * through onEdt(), which also lets follow-up events run before the caller asserts.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.ScopedModelIndex;
import net.dalvavo.jomt.Main;
import net.dalvavo.jomt.jview.DiagramView;
import net.dalvavo.jomt.jview.ProjectView;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.NamedElement;

/**
 * The project of assist.xml, read and opened the way the start does it, and the keys and
 * windows that the editing tests use.
 */
final class AssistFixture {

    final ProjectView project;
    final JFrame window;
    final DiagramView view;
    /**
     * Filled by the default handler from whichever thread fails; it is read only in close(), after
     * a final drain of the event queue.
     */
    private final List<Throwable> edtErrors = new ArrayList<Throwable>();

    /**
     * Like Runnable, but it may throw checked exceptions, so lambdas passed to onEdt can call
     * methods such as Main.open.
     */
    interface Task {
        void run() throws Exception;
    }

    AssistFixture(boolean scoped) throws Exception {
        project = Main.readProject(Paths.get(AssistFixture.class.getResource("assist.xml").toURI()));
        if (scoped) {
            project.modelIndex = new ScopedModelIndex(project.getModel());
        }
        // A lambda cannot assign a local variable, so the frame comes out of the event thread
        // through a one-element array.
        JFrame[] frame = new JFrame[1];
        onEdt(() -> frame[0] = Main.open(Collections.singletonList(project)));
        window = frame[0];
        view = AppContext.instance.getDiagramView();
        // Installed last: a failure in the opening task itself is rethrown by onEdt instead of
        // being collected. As the JVM-wide default it records uncaught failures of any thread
        // without its own handler until close() clears it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> edtErrors.add(error));
    }

    /**
     * Disposes of the window; fails if a task on the event thread failed meanwhile.
     */
    void close() throws Exception {
        onEdt(window::dispose);
        // Cleared so that failures in later tests are not recorded into this fixture.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), edtErrors);
    }

    /**
     * Runs the task on the event thread, then the tasks that it left there.
     */
    static void onEdt(Task task) throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    // The wrapper becomes the cause of the InvocationTargetException below, so a
                    // checked exception reaches the caller wrapped in this IllegalStateException.
                    throw new IllegalStateException(e);
                }
            });
            // Each empty invokeAndWait waits behind everything already queued, so events the task
            // posted, and events those post in turn, run before the caller asserts. Work queued
            // more than three levels deep may still be pending.
            for (int i = 0; i < 3; i++) {
                SwingUtilities.invokeAndWait(() -> { });
            }
        } catch (InvocationTargetException e) {
            // Errors such as AssertionError are not caught inside the task, so they arrive here
            // and are rethrown with their own type.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /**
     * A label of the diagram's presentation at the index, as a view makes one: editable, with
     * the element's name, at the presentation's place, on the view.
     */
    <T extends AssistTextBase> T label(Function<Presentation, T> make, int index) throws Exception {
        // The index picks both the presentation of the first diagram and the label's row: each row
        // is 60 below the last, so index 2 is placed at y 160.
        Presentation presentation = project.getDiagrams().get(0).getPresentations().get(index);
        List<T> made = new ArrayList<T>();
        onEdt(() -> {
            T element = make.apply(presentation);
            element.setBounds(40, 40 + 60 * index, 120, 20);
            element.applyText(((NamedElement) presentation.getModelElement()).getName());
            element.setEditable(true);
            view.getWidgetGroup().addFigure(element);
            made.add(element);
        });
        return made.get(0);
    }

    NamedElement element(String qualifiedName) {
        // The cast lambda turns the tree iterator into an Iterable for the for-each loop.
        // eAllContents visits the model's descendants but not the model itself, and the first
        // matching qualified name wins.
        for (EObject o : (Iterable<EObject>) () -> project.getModel().eAllContents()) {
            if (o instanceof NamedElement && qualifiedName.equals(((NamedElement) o).getQualifiedName())) {
                return (NamedElement) o;
            }
        }
        throw new IllegalArgumentException(qualifiedName);
    }

    static JTextComponent editorOf(AssistTextBase element) {
        return (JTextComponent) element.editor.getComponent();
    }

    /**
     * For each character, sends the press, typed and release events that a keyboard produces,
     * straight to the component. The typed event carries VK_UNDEFINED as AWT requires. Tests call
     * this inside onEdt.
     */
    static void type(Component c, String text) {
        for (char ch : text.toCharArray()) {
            int code = KeyEvent.getExtendedKeyCodeForChar(ch);
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, ch));
        }
    }

    static void key(Component c, int code, int modifiers) {
        // Enter and Escape carry their control characters as key chars; other keys, such as
        // arrows, carry none. No KEY_TYPED event is sent.
        char ch = code == KeyEvent.VK_ENTER ? '\n' : code == KeyEvent.VK_ESCAPE ? '\u001b' : KeyEvent.CHAR_UNDEFINED;
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, ch));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, ch));
    }

    /**
     * The popup window that shows, or null.
     */
    static JWindow popupWindow() {
        // The popup is recognised as a visible JWindow whose first content component is a scroll
        // pane. The first such window in Window.getWindows() order is returned.
        for (Window w : Window.getWindows()) {
            if (w instanceof JWindow && w.isVisible()
                    && ((JWindow) w).getContentPane().getComponent(0) instanceof JScrollPane) {
                return (JWindow) w;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static JList<AssistItem> popupList() {
        // Needs a showing popup: with none, popupWindow() returns null and this line throws.
        JScrollPane pane = (JScrollPane) popupWindow().getContentPane().getComponent(0);
        return (JList<AssistItem>) pane.getViewport().getView();
    }

    static String popupHeader() {
        JScrollPane pane = (JScrollPane) popupWindow().getContentPane().getComponent(0);
        // The header is the scroll pane's column-header label: "No candidates" for an empty popup,
        // and empty text when there are items, as AssistPopupTest checks.
        return ((JLabel) pane.getColumnHeader().getView()).getText();
    }

    static List<String> names(JList<AssistItem> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i).getName());
        }
        return names;
    }
}
