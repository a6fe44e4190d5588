package net.dalvavo.jmodel;

import java.util.HashMap;
import java.util.Map;

import net.dalvavo.golf.model.IStyleMapOwner;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.common.notify.impl.NotifierImpl;
import org.eclipse.uml2.uml.Element;

/**
 * What a view reads of one UML element shown on a diagram. Every setter tells the adapters that
 * listen (EMF notifier), so a view that listens lays itself out again.
 */
public class Presentation extends NotifierImpl implements IStyleMapOwner {

    private Element modelElement;
    private UMLDiagram diagram;
    private int depth;
    private final Map<String, String> styleMap = new HashMap<String, String>();

    public Element getModelElement() {
        return modelElement;
    }

    public void setModelElement(Element modelElement) {
        Element old = this.modelElement;
        this.modelElement = modelElement;
        fireChange("modelElement", old, modelElement);
    }

    public UMLDiagram getDiagram() {
        return diagram;
    }

    public void setDiagram(UMLDiagram diagram) {
        this.diagram = diagram;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        int old = this.depth;
        this.depth = depth;
        fireChange("depth", old, depth);
    }

    @Override
    public Map<String, String> getStyleMap() {
        return styleMap;
    }

    /**
     * Tells the listening adapters that the named feature went from oldValue to newValue.
     */
    protected void fireChange(final String feature, Object oldValue, Object newValue) {
        if (eNotificationRequired()) {
            eNotify(new NotificationImpl(Notification.SET, oldValue, newValue) {
                @Override
                public Notifier getNotifier() {
                    return Presentation.this;
                }

                @Override
                public Object getFeature() {
                    return feature;
                }
            });
        }
    }
}
