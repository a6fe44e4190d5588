/*
 * Single-line variant of the assist label, editing in an AssistTextField held by a TextFieldHost,
 * with the field's text alignment following the label's.
 */
package app.diagram.view;

import javax.swing.JTextField;

import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;

public class TextFieldElement extends AssistTextBase {

    public TextFieldElement() {
    	super();
    }
    
    public TextFieldElement(Presentation presentation) {
    	super(presentation);
    }
    
    public TextFieldElement(PresentationModel model) {
    	super(model);
    }

    @Override
    protected void initEditor() {
    	// Editor and listener are created only once; finishInit gets false here, where the
    	// text-area variant passes true.
    	if (editor == null) {
    		editor = new TextFieldHost(new AssistTextField());
    	}
        if(inputListener == null){
            inputListener = new AssistInputListener();
            inputListener.installListeners(editor);
            inputListener.setDepth(getDepth() - 1);
        }
    	finishInit(false);
    }

	@Override
	public void setAlignment(int alignment) {
		super.setAlignment(alignment);
		// The field follows the alignment: 1 centred, 2 to the right, any other to the left.
		setHorizontalAlign(alignment == ALIGN_CENTER ? JTextField.CENTER : alignment == ALIGN_RIGHT ? JTextField.RIGHT : JTextField.LEFT);
	}

	/**
	 * Does nothing before initEditor has made the editor.
	 */
	private void setHorizontalAlign(int val) {
		if (null != editor) {
			((JTextField) editor.getComponent()).setHorizontalAlignment(val);
		}
	}
	
	/**
	 * True only when the parent is a BaseNodeView whose children list exists and contains this
	 * figure.
	 */
	public boolean isListed() {
		final ChildFigure p = getParent();
		return (p instanceof BaseNodeView) &&
				((BaseNodeView) p).children != null &&
				((BaseNodeView) p).children.contains(this);
	}
}
