package app.diagram.view;

import javax.swing.JTextField;
import javax.swing.event.CaretListener;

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
        if (notify) {
            setText(text);
            return;
        }
        CaretListener[] listeners = getCaretListeners();
        for (CaretListener listener : listeners) {
            removeCaretListener(listener);
        }
        try {
            setText(text);
        } finally {
            for (CaretListener listener : listeners) {
                addCaretListener(listener);
            }
        }
    }
}
