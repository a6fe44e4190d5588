/*
 * Checks which names are offered when completing a message's name, how typed text filters them,
 * and how the list renderers draw the offered items. Each test opens a fresh AssistFixture and
 * closes it afterwards, so a test that changes the model, such as clearing a message's receive
 * event, does not affect the next one. Candidates come from
 * MessageCompletionSource.collectCandidates for a PresentationModel around a message. Filtering
 * goes through a source made by createSource. Drawing goes through the renderers of
 * CompletionRenderers.
 */
package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import net.dalvavo.jmodel.PresentationModel;

import org.eclipse.uml2.uml.Message;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageAssistTest {

    /**
     * The fixture that holds the shared model; it is replaced before each test.
     */
    private AssistFixture shop;

    @BeforeEach
    void open() throws Exception {
        shop = new AssistFixture(false);
    }

    @AfterEach
    void close() throws Exception {
        shop.close();
    }

    /**
     * Wraps the message named under Shop::Talk in a presentation model, with null as its second
     * argument.
     */
    private PresentationModel message(String name) {
        return new PresentationModel(shop.element("Shop::Talk::" + name), null);
    }

    /**
     * Keeps the order of the items, since the assertions compare ordered lists; display picks the
     * shown text, such as "+ open()", over the plain name.
     */
    private static List<String> texts(List<AssistItem> items, boolean display) {
        return items.stream().map(display ? AssistItem::getDisplayText : AssistItem::getName)
                .collect(Collectors.toList());
    }

    @Test
    void aMessageIsOfferedTheMessagesToItsLifelineThenTheOperationsOfItsClassifier() {
        List<AssistItem> items = MessageCompletionSource.collectCandidates(message("late"));
        // "open" is left out of the messages, as the operation open is offered; "answer" is a
        // reply to the client; Base.secret is private, Far.farPackage is in another package.
        assertEquals(Arrays.asList("hello", "late", "guard", "start", "nearPackage", "open", "close"),
                texts(items, false));
        assertEquals(Arrays.asList("hello", "late", "# guard()", "+ start()", "~ nearPackage()", "+ open()",
                "- close()"), texts(items, true));

        // The other message to the same lifeline is offered the same seven candidates.
        assertEquals(7, MessageCompletionSource.collectCandidates(message("hello")).size());

        // The reply reaches a lifeline that represents nothing, and is itself left out.
        assertTrue(MessageCompletionSource.collectCandidates(message("answer")).isEmpty());
        // An element that is not a message, and a plain string, both yield no candidates.
        assertTrue(MessageCompletionSource.collectCandidates(new PresentationModel(shop.element("Shop::Server"), null))
                .isEmpty());
        assertTrue(MessageCompletionSource.collectCandidates("late").isEmpty());
        ((Message) shop.element("Shop::Talk::late")).setReceiveEvent(null);
        assertTrue(MessageCompletionSource.collectCandidates(message("late")).isEmpty());
    }

    @Test
    void theMessageFilterKeepsTheCaseOfTheTypedText() {
        AssistSource source = MessageCompletionSource.getInstance().createSource(message("late"));
        // The filter is a case-sensitive prefix match: "he" finds hello, "He" finds nothing, and
        // "o" finds only the operation open.
        assertEquals(Arrays.asList("hello"), texts(source.fetch(null, "he"), false));
        assertEquals(Arrays.asList(), texts(source.fetch(null, "He"), false));
        assertEquals(Arrays.asList("open"), texts(source.fetch(null, "o"), false));
    }

    @Test
    void theRenderersShowAnOperationWithItsSignatureAndANameAsItIs() {
        List<AssistItem> items = MessageCompletionSource.collectCandidates(message("late"));
        // Index 5 is open in the name order asserted by the first test.
        AssistItem open = items.get(5);
        JList<AssistItem> list = new JList<AssistItem>();
        ListCellRenderer<AssistItem> operations = CompletionRenderers.getInstance().createOperationRenderer();
        // Drawn as selected, at index 0 and without focus, so the label takes the popup's
        // selection background.
        JLabel shown = (JLabel) operations.getListCellRendererComponent(list, open, 0, true, false);
        assertEquals("+ open()", shown.getText());
        assertEquals(AssistPopup.selectionBackground, shown.getBackground());
        assertNotNull(shown.getIcon());
        // An item that stands for no model element shows its text without an icon.
        JLabel plain = (JLabel) operations.getListCellRendererComponent(list, new AssistItem("int", "int", "int"), 1,
                false, false);
        assertEquals("int", plain.getText());
        assertNull(plain.getIcon());

        // The name renderer draws an unselected item in the popup's usual foreground and with no
        // icon.
        ListCellRenderer<AssistItem> names = CompletionRenderers.getInstance().createNameRenderer();
        Component name = names.getListCellRendererComponent(list, new AssistItem("Integer", "Integer", "Integer"), 1,
                false, false);
        assertEquals("Integer", ((JLabel) name).getText());
        assertEquals(AssistPopup.foreground, name.getForeground());
        assertNull(((JLabel) name).getIcon());
    }
}
