package app.diagram.view;

import java.awt.Component;

import javax.swing.JTextArea;

/**
 * A multi-line in-place editor, which can be hidden while it edits.
 */
public class TextAreaHost implements EditorHandle {

    private final JTextArea area;

    public TextAreaHost(JTextArea area) {
        this.area = area;
    }

    @Override
    public Component getComponent() {
        return area;
    }

    /**
     * Shows or hides the text area.
     */
    public void setEditorVisible(boolean visible) {
        // Hiding the area does not end the edit.
        area.setVisible(visible);
    }
}
