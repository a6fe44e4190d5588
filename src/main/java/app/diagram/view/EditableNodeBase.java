package app.diagram.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.Widget;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jview.DiagramView;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;

/**
 * The figure that stands in a label's place while the label is edited: it shows the editor's
 * Swing text component in the container at its place, scaled by the view's zoom. The container
 * hands it the released Enter (commit: the label takes the edited text, and the UML element of
 * the label's presentation takes it too) and Escape (cancel: the label and the model keep their
 * text); either ends the editing of the label that owns this figure.
 */
public class EditableNodeBase extends ChildFigure {

    /**
     * The editor, once installed.
     */
    protected EditorHandle holder;
    /**
     * Whether the editor is in use, shown in the label's place.
     */
    protected boolean attached;
    /**
     * Whether the whole text is selected when editing starts.
     */
    protected boolean selectAllOnAttach = true;
    /**
     * Whether an input method is composing text.
     */
    protected boolean composing;
    /**
     * Whether the editor takes several lines.
     */
    protected boolean multiLine;
    /**
     * The editor's font at zoom 1, kept once known.
     */
    protected Font baseFont;

    private Widget widget;

    private final KeyListener endKeys = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                endEditing(true);
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                endEditing(false);
            }
        }
    };

    public EditableNodeBase() {
    }

    /**
     * An editor figure shown in the widget's component, at the given place.
     */
    public EditableNodeBase(Widget widget, Area bounds) {
        this.widget = widget;
        this.bounds = bounds;
    }

    public double getWidth() {
        return bounds.width;
    }

    public double getHeight() {
        return bounds.height;
    }

    public EditorHandle getHost() {
        return holder;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * Takes the editor. While attached, its component is shown in the container at this
     * figure's place and the container's end keys reach this figure; otherwise the component
     * leaves its container.
     */
    public void installListeners(EditorHandle handle) {
        holder = handle;
        Container container = getEditorContainer();
        if (attached && container != null) {
            Component component = handle.getComponent();
            if (component.getParent() != container) {
                container.add(component);
            }
            container.removeKeyListener(endKeys);
            container.addKeyListener(endKeys);
            repositionPopup(bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            removeFromContainer(handle.getComponent());
        }
    }

    /**
     * Takes the editor's component out of its container.
     */
    public void uninstallListeners(EditorHandle handle) {
        removeFromContainer(handle.getComponent());
    }

    /**
     * Places this figure at x, y with the given width and height (world coordinates), and the
     * editor's component at the same place in the container's pixels.
     */
    public void repositionPopup(double x, double y, double width, double height) {
        setBounds(x, y, width, height);
        if (holder != null) {
            double zoom = getZoom();
            holder.getComponent().setBounds((int) Math.floor(x * zoom), (int) Math.floor(y * zoom),
                    (int) Math.ceil(width * zoom), (int) Math.ceil(height * zoom));
        }
    }

    /**
     * The container the editor is shown in: the widget's component, else the current diagram
     * view.
     */
    protected Container getEditorContainer() {
        if (widget != null) {
            return (Container) widget.getComponent();
        }
        return AppContext.instance.getDiagramView();
    }

    private static double getZoom() {
        DiagramView view = AppContext.instance.getDiagramView();
        return view == null ? 1.0d : view.getZoomModel().getZoom();
    }

    private void removeFromContainer(Component component) {
        Container parent = component.getParent();
        if (parent != null) {
            parent.removeKeyListener(endKeys);
            parent.remove(component);
            parent.repaint();
        }
    }

    /**
     * Commits (the owning label takes the editor's text, then its element takes it and the view
     * that holds the label shows again what it derives from the model) or cancels (the label and
     * the editor keep the label's text), then ends the label's editing.
     */
    private void endEditing(boolean commit) {
        BindingLabelFigure label = (BindingLabelFigure) getOwner();
        String text = label.getText();
        if (commit) {
            text = ((JTextComponent) holder.getComponent()).getText();
        }
        label.applyText(text);
        ((AssistHost) label).setAssistActive(false);
        if (commit && label.getModel() instanceof PresentationModel) {
            commit((PresentationModel) label.getModel(), text);
            for (ChildFigure view = label.getParent(); view != null; view = view.getParent()) {
                if (view instanceof BaseNodeView) {
                    ((BaseNodeView) view).updateLayout();
                    break;
                }
            }
        }
    }

    /**
     * The element takes the text: a member (an attribute, an operation) "name : Type" its name
     * and, after the colon, the type of that name among the candidates content assist offers
     * (no colon: no type); any other named element, as a class or a message, the text as its name.
     */
    private static void commit(PresentationModel model, String text) {
        EObject element = model.getModelElement();
        if (element instanceof Property || element instanceof Operation) {
            int colon = text.lastIndexOf(':') > text.lastIndexOf(')') ? text.lastIndexOf(':') : -1;
            int end = text.indexOf('(') >= 0 ? text.indexOf('(') : colon >= 0 ? colon : text.length();
            ((NamedElement) element).setName(text.substring(0, end).trim());
            Type type = colon < 0 ? null : typeNamed(model, text.substring(colon + 1).trim());
            if (colon >= 0 && type == null) {
                return;
            }
            if (element instanceof Property) {
                ((Property) element).setType(type);
            } else {
                ((Operation) element).setType(type);
            }
        } else if (element instanceof NamedElement) {
            ((NamedElement) element).setName(text);
        }
    }

    private static Type typeNamed(PresentationModel model, String name) {
        for (AssistItem item : ElementCompletionSource.getInstance().createSource(model).fetch(null, name)) {
            if (item.getValue() instanceof Type && name.equals(item.getName())) {
                return (Type) item.getValue();
            }
        }
        return null;
    }
}
