/*
 * Hands the text field given at construction back as the editor's component.
 */
package app.diagram.view;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * A one-line in-place editor.
 */
public class TextFieldHost implements EditorHandle {

    /**
     * Never reassigned, so each call returns the same field.
     */
    private final JTextField field;

    public TextFieldHost(JTextField field) {
        this.field = field;
    }

    @Override
    public Component getComponent() {
        return field;
    }
}
