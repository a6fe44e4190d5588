package app.diagram.view;

import javax.swing.JTextField;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * The one-line text field of an in-place editor with content assist.
 */
@SuppressWarnings("serial")
public class AssistTextField extends JTextField {

    /**
     * Sets the text; when notify is false the caret listeners, such as the popup's, are not told
     * of the caret moves that the change makes.
     */
    public void setText(String text, boolean notify) {
        setText(this, text, notify);
    }

    /**
     * Sets the text of an editor's component, the field's or the text area's, as
     * {@link #setText(String, boolean)} says.
     */
    static void setText(JTextComponent component, String text, boolean notify) {
        if (notify) {
            component.setText(text);
            return;
        }
        // The listeners are kept in an array so that they can be added back in the same order
        // after the change.
        CaretListener[] listeners = component.getCaretListeners();
        for (CaretListener listener : listeners) {
            component.removeCaretListener(listener);
        }
        try {
            component.setText(text);
        } finally {
            // Kept in finally, so a failing setText still puts every listener back.
            for (CaretListener listener : listeners) {
                component.addCaretListener(listener);
            }
        }
    }
}
