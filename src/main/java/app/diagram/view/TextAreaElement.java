/*
 * Multi-line variant of the assist label, editing in an AssistTextArea held by a TextAreaHost.
 * initEditor builds the editor and the input listener once, and replaces the area's own Enter
 * binding so Enter is left to the key listener.
 */
package app.diagram.view;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

public class TextAreaElement extends AssistTextBase {
    private Point2[] shapes;

    public TextAreaElement() {
    	super();
    	bounds = new Area();
    }
    
    public TextAreaElement(Presentation presentation) {
    	super(presentation);
    }
    
    public TextAreaElement(PresentationModel model) {
    	super(model);
    }

    @Override
    protected void initEditor() {
    	// Editor and listener are each made only when absent, so repeated calls keep the existing
    	// ones.
    	if (editor == null) {
    		final JTextArea area = new AssistTextArea();
    		editor = new TextAreaHost(area);
    		// This call must follow the editor assignment, because setEditorVisible casts editor
    		// to TextAreaHost.
    		setEditorVisible(isEditorVisible());

    		area.setWrapStyleWord(true);
    		area.setOpaque(true);
			// Enter is mapped to an action name that has no action, overriding the area's
			// line-break binding; line breaks come from modified Enter in AssistInputListener.
			area.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterKeyDispose");
			area.getActionMap().put("enterKeyDispose", null);

    	}
        if(inputListener == null){
            inputListener = new AssistInputListener();
            inputListener.installListeners(editor);
            // The listener sits one depth level below the figure.
            inputListener.setDepth(getDepth() - 1);
        }
    	finishInit(true);
    }

    @Override
    public void setBounds(double x, double y, double width, double height) {
    	super.setBounds(x, y, width, height);
    	// An auto-sized label takes the new width, so its text keeps the node's width.
    	if (label.isAutoSized()) {
    		label.setWidth((float) width);
    	}
    }

    @Override
    public void setEditorVisible(boolean visible) {
    	super.setEditorVisible(visible);
    	((TextAreaHost)editor).setEditorVisible(visible);
    }
}
