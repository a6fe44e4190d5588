package app.diagram.view;

import static app.diagram.view.AssistFixture.editorOf;
import static app.diagram.view.AssistFixture.key;
import static app.diagram.view.AssistFixture.onEdt;
import static app.diagram.view.AssistFixture.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InPlaceEditingTest {

    private AssistFixture shop;

    @BeforeEach
    void open() throws Exception {
        shop = new AssistFixture(false);
    }

    @AfterEach
    void close() throws Exception {
        shop.close();
    }

    @Test
    void aTextFieldEditsItsLabelInPlaceAndCommitsOrCancels() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        JTextComponent field = editorOf(name);
        assertEquals("Customer", name.label.getText());
        assertTrue(name.getChildren().contains(name.label));

        onEdt(() -> name.setAssistActive(true));
        assertSame(shop.view, field.getParent());
        assertEquals(new Rectangle(40, 40, 120, 20), field.getBounds());
        assertEquals("Customer", field.getText());
        assertFalse(name.getChildren().contains(name.label));
        assertTrue(name.getChildren().contains(name.inputListener));

        onEdt(() -> type(field, "Client"));
        assertEquals("Client", field.getText());
        onEdt(() -> key(field, KeyEvent.VK_ENTER, 0));
        assertEquals("Client", name.getText());
        assertEquals("Client", name.label.getText());
        assertTrue(name.getChildren().contains(name.label));
        assertFalse(name.getChildren().contains(name.inputListener));
        assertNull(field.getParent());

        onEdt(() -> name.setAssistActive(true));
        onEdt(() -> type(field, "Nobody"));
        onEdt(() -> key(field, KeyEvent.VK_ESCAPE, 0));
        assertEquals("Client", name.getText());
        assertEquals("Client", field.getText());
        assertTrue(name.getChildren().contains(name.label));
        assertNull(field.getParent());
    }

    @Test
    void aLabelThatCannotBeEditedStaysALabel() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        onEdt(() -> name.setEditable(false));
        onEdt(() -> name.setAssistActive(true));
        assertNull(editorOf(name).getParent());
        assertTrue(name.getChildren().contains(name.label));
    }

    @Test
    void aTextAreaTakesANewLineWithShiftEnterAndCommitsWithEnter() throws Exception {
        TextAreaElement note = shop.label(TextAreaElement::new, 1);
        JTextComponent area = editorOf(note);
        onEdt(() -> note.applyText("ab"));
        onEdt(() -> note.setAssistActive(true));
        onEdt(() -> area.setCaretPosition(1));
        onEdt(() -> key(area, KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
        assertEquals("a\nb", area.getText());
        assertEquals(2, area.getCaretPosition());
        assertSame(shop.view, area.getParent());

        onEdt(() -> key(area, KeyEvent.VK_ENTER, 0));
        assertEquals("a\nb", note.getText());
        assertNull(area.getParent());
    }

    @Test
    void aOneLineFieldCommitsOnShiftEnterWithoutANewLine() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        onEdt(() -> name.setAssistActive(true));
        onEdt(() -> key(editorOf(name), KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
        assertEquals("Customer", name.getText());
        assertNull(editorOf(name).getParent());
    }

    @Test
    void theEditorFollowsTheZoomOfTheView() throws Exception {
        TextFieldElement name = shop.label(TextFieldElement::new, 0);
        JTextComponent field = editorOf(name);
        onEdt(() -> field.setFont(new Font(Font.DIALOG, Font.PLAIN, 12)));
        onEdt(() -> shop.view.getZoomModel().setZoom(1.5));
        onEdt(() -> name.setAssistActive(true));
        assertEquals(new Rectangle(60, 60, 180, 30), field.getBounds());

        // 12 pt at zoom 1.5 gives 18 pt; a second focus does not scale it again.
        for (int i = 0; i < 2; i++) {
            onEdt(() -> {
                for (FocusListener l : field.getFocusListeners()) {
                    if (l instanceof AssistInputListener) {
                        l.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
                    }
                }
            });
        }
        assertEquals(18, field.getFont().getSize());
        assertTrue(field.getWidth() >= 180 && field.getHeight() >= 30);
    }
}
