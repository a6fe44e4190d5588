/*
 * Tests AssistPopup on its own: how its selection moves and what its header says, where it is
 * placed under zoom and near the screen's edges, and where an editing label asks it to appear. An
 * AssistFixture is opened so that the project's frame and diagram view exist. Each test begins
 * with the popup positioned at the origin and shown, and ends by hiding it and closing the
 * fixture.
 */
package app.diagram.view;

import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.popupHeader;
import static app.diagram.view.AssistFixture.popupList;
import static app.diagram.view.AssistFixture.popupWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.jomt.jutil.TextMetrics;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the popup that the editing tests rest on: where it goes and how its selection
 * moves.
 */
class AssistPopupTest {

    private AssistFixture shop;
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh popup.
     */
    private final AssistPopup popup = new AssistPopup(ContentAssistKinds.ABOVE);

    @BeforeEach
    void open() throws Exception {
        shop = new AssistFixture(false);
        onEdt(() -> popup.positionAt(0, 0));
        onEdt(popup::show);
    }

    @AfterEach
    void close() throws Exception {
        onEdt(popup::hide);
        shop.close();
    }

    @Test
    void theSelectionMovesByOneOrByPagesOfNineAndStopsAtTheEnds() throws Exception {
        List<AssistItem> items = new ArrayList<AssistItem>();
        for (int i = 0; i < 20; i++) {
            items.add(new AssistItem("T" + i, "T" + i, null));
        }
        // Setting the items selects the first item and leaves the header empty.
        onEdt(() -> popup.setItems(items));
        assertEquals(0, popupList().getSelectedIndex());
        assertEquals("", popupHeader());

        onEdt(() -> popupList().setSelectedIndex(15));
        // Pages are nine rows: from 15, a page down would reach 24 and is clamped to the last
        // index, 19.
        onEdt(popup::pageDown);
        assertEquals(19, popupList().getSelectedIndex());
        onEdt(popup::selectNext);
        assertEquals(19, popupList().getSelectedIndex());
        // From 19, a page up lands on 10 (19 - 9).
        onEdt(popup::pageUp);
        assertEquals(10, popupList().getSelectedIndex());
        onEdt(() -> popupList().setSelectedIndex(4));
        // From 4, a page up would reach -5 and is clamped to 0.
        onEdt(popup::pageUp);
        assertEquals(0, popupList().getSelectedIndex());
        onEdt(popup::selectPrevious);
        assertEquals(0, popupList().getSelectedIndex());
        assertEquals("T0", popup.getSelectedItem().getName());

        onEdt(() -> popup.setItems(Collections.emptyList()));
        assertEquals("No candidates", popupHeader());
        onEdt(() -> popup.setItems(items));
        // Null is handled like an empty list: the header reads "No candidates" and the list model
        // is emptied, replacing the twenty items.
        onEdt(() -> popup.setItems(null));
        assertEquals("No candidates", popupHeader());
        assertEquals(0, popupList().getModel().getSize());
    }

    @Test
    void thePopupGoesToTheZoomedPointAndStaysOnTheScreen() throws Exception {
        Point origin = shop.view.getLocationOnScreen();
        Rectangle screen = shop.view.getGraphicsConfiguration().getBounds();

        // At zoom 2 the diagram point (20, 30) lands 40 and 60 pixels from the view's top-left on
        // the screen.
        onEdt(() -> shop.view.getZoomModel().setZoom(2));
        onEdt(() -> popup.positionAt(20, 30));
        assertEquals(new Point(origin.x + 40, origin.y + 60), popupWindow().getLocation());
        onEdt(() -> shop.view.getZoomModel().setZoom(1));

        // Past the right edge the window moves left to it; past the bottom it goes above the
        // point by its height and the platform's gap (26 on Linux).
        int x = screen.x + screen.width - 100 - origin.x;
        // Back at zoom 1, the point lies 100 pixels left of the screen's right edge and 50 above
        // its bottom, so the popup, 280 wide and 200 high, fits in neither direction.
        int y = screen.y + screen.height - 50 - origin.y;
        onEdt(() -> popup.positionAt(x, y));
        // The gap depends on the platform: 20 on macOS, 26 on Linux and 22 otherwise.
        int gap = SystemInfo.isMacOs() ? 20 : SystemInfo.isLinux() ? 26 : 22;
        // Expected x is the right edge less the width, 280. Expected y is the point's screen y
        // less the height, 200, and less the gap.
        assertEquals(new Point(screen.x + screen.width - 280, origin.y + y - 200 - gap), popupWindow().getLocation());
    }

    @Test
    void thePopupStartsPastTheTypedPrefixAndUnderTheEditor() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        onEdt(() -> name.setAssistActive(true));
        // The prefix is measured in the label's own font, so the expected x follows whatever font
        // is in use.
        double prefix = TextMetrics.getWidth(name.getFont(), "ab");
        // A fixed-size label: past the prefix by 10, and lifted by 12 (standard layout: 0 and 7).
        assertEquals(40 + prefix + 10, name.computePopupX("ab"), 1e-9);
        assertEquals(40, name.computePopupX(""), 1e-9);
        // label() placed the label at y 40 with height 20. Trace: the base line, raised by 12,
        // then 20 for the label's height and a further 7.
        assertEquals(name.label.getBaseY() - 12 + 20 + 7, name.computePopupY(), 1e-9);
        // An auto-sized label: at the right end of the editor, not lifted.
        onEdt(() -> name.label.setAutoSize(true));
        // Auto-sized: 160 is the label's x, 40, plus its width, 120, whatever the prefix.
        assertEquals(40 + 120, name.computePopupX("ab"), 1e-9);
        assertEquals(name.label.getBaseY() + 20 + 7, name.computePopupY(), 1e-9);
    }

    @Test
    void aZoomOfZeroLeavesAPixelAsItIs() {
        // A zero zoom returns the pixel value 8 unchanged instead of dividing by zero; a zoom of 2
        // divides it, giving 4.
        assertEquals(8.0, AssistTextBase.safeRatio(0, 8));
        assertEquals(4.0, AssistTextBase.safeRatio(2, 8));
    }
}
