/*
 * Checks the content assist popup of an editable label built by AssistFixture: typeField wires a
 * completion source to the label and activates it on the event thread, then the tests type into
 * its editor and read the popup through the fixture's helpers. They cover filtering as the text
 * changes, keyboard moves in the list, committing by Enter or click, closing by Escape, and the
 * listeners the closed popup leaves on the main window. Each test builds its own fixture and
 * closes it in finally. The last test queries ElementCompletionSource directly and resets the
 * application mode it changes.
 */
package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.key;
import static app.diagram.view.AssistFixture.names;
import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.popupHeader;
import static app.diagram.view.AssistFixture.popupList;
import static app.diagram.view.AssistFixture.popupWindow;
import static app.diagram.view.AssistFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.text.JTextComponent;

import net.dalvavo.golf.control.CommandAction;

import org.junit.jupiter.api.Test;

class ContentAssistTest {

    /**
     * Both steps run on the event thread because they touch Swing components, and setupAssist has
     * to come before setAssistActive.
     */
    private static TextFieldElement typeField(AssistFixture shop, int index) throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, index);
        onEdt(() -> name.setupAssist(ElementCompletionSource.getInstance(), ContentAssistKinds.ABOVE,
                new ModelContext(), CompletionRenderers.getInstance().createNameRenderer()));
        onEdt(() -> name.setAssistActive(true));
        return name;
    }

    @Test
    void typingOpensThePopupUnderTheTextWithTheTypesAndClassifiersThatMatch() throws Exception {
        AssistFixture shop = new AssistFixture(false);
        try {
            TextFieldElement name = typeField(shop, 0);
            JTextComponent field = editorOf(name);
            // Nothing has been typed yet, so no popup exists.
            assertNull(popupWindow());

            onEdt(() -> type(field, "c"));
            JList<AssistItem> list = popupList();
            // The third item's display text adds its owner's qualified path after the name.
            assertEquals(Arrays.asList("Customer", "Cart", "Category"), names(list));
            assertEquals("Category - Shop::catalog", list.getModel().getElementAt(2).getDisplayText());
            assertEquals(0, list.getSelectedIndex());
            // The popup's screen y is greater than the field's, so it opens below the text.
            assertTrue(popupWindow().getY() > field.getLocationOnScreen().y);

            // Only Customer remains, so the match here ignores case.
            onEdt(() -> type(field, "U"));
            assertEquals(Arrays.asList("Customer"), names(popupList()));
            onEdt(() -> key(field, KeyEvent.VK_BACK_SPACE, 0));
            assertEquals(3, popupList().getModel().getSize());

            // Traced from index 0: Down, Down give 1, 2; a third Down stays at 2, the last row,
            // without wrapping; Up gives 1; PageUp goes to 0; Up stays at 0; PageDown jumps to 2.
            int[] moves = {KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_UP,
                KeyEvent.VK_PAGE_UP, KeyEvent.VK_UP, KeyEvent.VK_PAGE_DOWN};
            int[] selected = {1, 2, 2, 1, 0, 0, 2};
            for (int i = 0; i < moves.length; i++) {
                // A local copy of the key code, because the lambda needs an effectively final
                // value.
                int move = moves[i];
                onEdt(() -> key(field, move, 0));
                assertEquals(selected[i], popupList().getSelectedIndex());
            }
            // Enter puts the selected name into the text and closes the popup, but the field stays
            // in the view, so the edit goes on.
            onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));
            assertEquals("Category", field.getText());
            assertNull(popupWindow());
            assertSame(shop.view, field.getParent());

            // With no match the popup stays open with an empty list and a header saying so.
            onEdt(() -> type(field, "zz"));
            assertEquals(0, popupList().getModel().getSize());
            assertEquals("No candidates", popupHeader());
            onEdt(() -> key(field, KeyEvent.VK_ESCAPE, 0));
            assertNull(popupWindow());
            assertSame(shop.view, field.getParent());
            // The closed popup no longer listens to the main window.
            assertFalse(Arrays.asList(shop.window.getWindowListeners()).stream().anyMatch(l -> l instanceof AssistPopup));
            assertFalse(Arrays.asList(shop.window.getComponentListeners()).stream().anyMatch(l -> l instanceof AssistPopup));

            // A new edit starts with the whole text selected again.
            onEdt(() -> key(field, KeyEvent.VK_ESCAPE, 0));
            // The second Escape ended the edit, so reactivating reloads the label's own text
            // rather than the typed one.
            onEdt(() -> name.setAssistActive(true));
            assertEquals("Customer", field.getSelectedText());
        } finally {
            // Closing in finally releases the fixture's window even when an assertion fails.
            shop.close();
        }
    }

    @Test
    void aClickCommitsTheChosenItem() throws Exception {
        AssistFixture shop = new AssistFixture(false);
        try {
            TextFieldElement name = typeField(shop, 0);
            JTextComponent field = editorOf(name);
            onEdt(() -> type(field, "Cu"));
            JList<AssistItem> list = popupList();
            // A single left click at (5, 5) falls on the first row, Customer, the only name
            // matching "Cu".
            onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
            assertEquals("Customer", field.getText());
            assertNull(popupWindow());
        } finally {
            shop.close();
        }
    }

    @Test
    void aScopedIndexOffersTheClassifiersOfTheElementsPackage() throws Exception {
        // Built with true, the fixture gives the label at index 1 a narrower set of classifiers
        // than the other tests see at index 0.
        AssistFixture shop = new AssistFixture(true);
        try {
            JTextComponent field = editorOf(typeField(shop, 1));
            onEdt(() -> type(field, "c"));
            assertEquals(Arrays.asList("Category"), names(popupList()));
            // Clearing the text first keeps "i" from being appended to the earlier "c".
            onEdt(() -> field.setText(""));
            onEdt(() -> type(field, "i"));
            assertEquals(Arrays.asList("Integer", "Item"), names(popupList()));
        } finally {
            shop.close();
        }
    }

    @Test
    void anEditModeOffersTheCandidatesOfTheKeywordSource() throws Exception {
        AssistFixture shop = new AssistFixture(false);
        try {
            // Queried without any popup: the source is built for a PresentationModel of Order with
            // a null second argument.
            Object model = new net.dalvavo.jmodel.PresentationModel(shop.element("Shop::Order"), null);
            List<AssistItem> keyword = ElementCompletionSource.getInstance().createSource(model).fetch(null, "O");
            assertEquals(Arrays.asList("Order"), itemNames(keyword));
            // Switching to the edit name mode still yields Order, now for a lower-case "o".
            new CommandAction("SetMode%EditNameMode").actionPerformed(null);
            assertEquals(Arrays.asList("Order"),
                    itemNames(ElementCompletionSource.getInstance().createSource(model).fetch(null, "o")));
            // Resets the shared mode so later tests do not run in it.
            AppContext.instance.setMode(null);
        } finally {
            shop.close();
        }
    }

    private static List<String> itemNames(List<AssistItem> items) {
        return items.stream().map(AssistItem::getName).collect(java.util.stream.Collectors.toList());
    }
}
