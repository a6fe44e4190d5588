package app.diagram.view;

import javax.swing.JTextArea;

/**
 * The multi-line text area of an in-place editor with content assist.
 */
@SuppressWarnings("serial")
public class AssistTextArea extends JTextArea {

    /**
     * Sets the text; when notify is false the caret listeners, such as the popup's, are not told
     * of the caret moves that the change makes.
     */
    public void setText(String text, boolean notify) {
        // Shares the field's helper, so both editors hold back caret listeners in the same way.
        AssistTextField.setText(this, text, notify);
    }
}
