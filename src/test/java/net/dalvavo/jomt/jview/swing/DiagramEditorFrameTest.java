/*
 * Covers two parts of DiagramEditorFrame: the row-to-page packing of
 * TablePrintPaginator.splitPageHeights, reached through a stub subclass, and how an editor opens
 * inside a JDesktopPane in a real JFrame. AppContext.noAutoMaximize and the title-bar preference
 * are static, shared state, so close resets both after every test. close also disposes the window
 * on the event dispatch thread. Frame building runs on that thread through invokeAndWait.
 */
package net.dalvavo.jomt.jview.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.diagram.view.AppContext;
import app.diagram.view.PreferenceStore;
import app.diagram.view.SwingWidget;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import net.dalvavo.jmodel.UMLClassDiagram;
import net.dalvavo.jomt.jview.DiagramView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DiagramEditorFrameTest {

    /**
     * Set only by open. It stays null for the pagination tests, which close checks before
     * disposing.
     */
    private JFrame window;

    /** Only its packing of rows into pages is used. */
    private static class Paginator extends TablePrintPaginator {
        /**
         * The print hooks are stubbed with null and zero, because no test here prints or previews.
         */
        @Override
        public Printable getPrintable() {
            return null;
        }

        @Override
        public int getNumberOfPages(PageFormat pageFormat) {
            return 0;
        }

        @Override
        public Printable getPrintPreview() {
            return null;
        }
    }

    private DiagramEditorFrame open() throws Exception {
        // A one-element array lets the lambda hand the editor out. invokeAndWait blocks until the
        // lambda has run, so the slot is filled on return.
        DiagramEditorFrame[] editor = new DiagramEditorFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            window = new JFrame();
            JDesktopPane desktop = new JDesktopPane();
            window.setContentPane(desktop);
            window.setSize(500, 400);
            window.setVisible(true);
            UMLClassDiagram diagram = new UMLClassDiagram();
            diagram.setName("Classes");
            editor[0] = new DiagramEditorFrame(new DiagramView(diagram), new SwingWidget(desktop));
        });
        return editor[0];
    }

    @AfterEach
    void close() throws Exception {
        // Restores the defaults so the unmaximized, title-less setup of one test does not leak
        // into the next.
        AppContext.noAutoMaximize = false;
        PreferenceStore.instance.setValue("basic.hide_title_bar_of_editor_frame", "false");
        if (window != null) {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }

    @Test
    void aTallRowReachingTheLastSlotPutsTheRestOfTheTableThere() {
        JTable table = new JTable(3, 1);
        // The table height is set to 350 because the last slot takes whatever height is left: 350
        // - 50 - 100 = 200.
        table.setSize(100, 350);
        // The tall row starts on the second page: the third and last slot takes 350 - 150.
        assertArrayEquals(new double[] {50, 100, 200},
                new Paginator().splitPageHeights(table, 100, new double[3], 1, new int[] {50, 50, 250}));
    }

    @Test
    void anOrdinaryRowReachingTheLastSlotPutsTheRestOfTheTableThere() {
        JTable table = new JTable(3, 1);
        // Rows of 40 and 100 overflow the 100 page, so page one holds 40. The last slot takes 150
        // - 40 = 110, which absorbs the rows of 100 and 10.
        table.setSize(100, 150);
        assertArrayEquals(new double[] {40, 110},
                new Paginator().splitPageHeights(table, 100, new double[2], 1, new int[] {40, 100, 10}));
    }

    @Test
    void aRowOfOnePageAtAPageStartFillsThatPage() {
        // The first row is exactly the page height, so it fills page one. The row of 10 starts
        // page two, and the unused third slot stays 0.
        assertArrayEquals(new double[] {100, 10, 0},
                new Paginator().splitPageHeights(new JTable(2, 1), 100, new double[3], 1, new int[] {100, 10}));
    }

    @Test
    void opensMaximizedWithTheDiagramViewAsTheCurrentOne() throws Exception {
        DiagramEditorFrame editor = open();
        JInternalFrame frame = editor.internalFrame;
        // With noAutoMaximize at its false default, the internal frame opens maximized.
        assertTrue(frame.isMaximum());
        assertEquals("Classes", frame.getTitle());
        // The scroll pane shows the same DiagramView that AppContext now reports as current.
        assertSame(((JScrollPane) frame.getContentPane()).getViewport().getView(), AppContext.instance.getDiagramView());
        // The title bar (north pane) is present by default.
        assertNotNull(((BasicInternalFrameUI) frame.getUI()).getNorthPane());
        assertSame(frame, editor.getFrameWindow().getComponent());
    }

    @Test
    void staysUnmaximizedWhenAskedAndHidesTheTitleBarWhenPreferred() throws Exception {
        AppContext.noAutoMaximize = true;
        PreferenceStore.instance.setValue("basic.hide_title_bar_of_editor_frame", "true");
        JInternalFrame frame = open().internalFrame;
        assertFalse(frame.isMaximum());
        // A true hide_title_bar preference removes the north pane.
        assertNull(((BasicInternalFrameUI) frame.getUI()).getNorthPane());
    }

    @Test
    void pagesPackWholeRowsAndATallRowSpreadsOverFullPages() {
        Paginator paginator = new Paginator();
        JTable table = new JTable(3, 1);
        // 40 + 40 = 80 fits the page of 100, but a third row would make 120, so it starts page
        // two.
        assertArrayEquals(new double[] {80, 40, 0},
                paginator.splitPageHeights(table, 100, new double[3], 1, new int[] {40, 40, 40}));
        // Page 100, carry 30, row 250: two full pages, then 80 carried onto the next.
        assertArrayEquals(new double[] {100, 100, 80, 0},
                paginator.splitPageHeights(table, 100, new double[4], 1, new int[] {30, 250}));
        // Row 270 fills three full pages exactly and carries nothing.
        assertArrayEquals(new double[] {100, 100, 100, 0},
                paginator.splitPageHeights(table, 100, new double[4], 1, new int[] {30, 270}));
        // Rows are scaled before they are packed.
        assertArrayEquals(new double[] {60, 0},
                paginator.splitPageHeights(table, 100, new double[2], 0.5, new int[] {60, 60}));
    }
}
