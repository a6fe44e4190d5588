package net.dalvavo.jmodel;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.model.IStyleMapOwner;
import net.dalvavo.golf.model.ModelObject;
import net.dalvavo.golf.model.ModelView;
import net.dalvavo.golf.model.ViewElement;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.TypedElement;

/**
 * What a view reads of one UML element shown on a diagram. Every setter tells the adapters that
 * listen (EMF notifier), so a view that listens lays itself out again. Names and stereotypes are
 * read from the UML element; the rest is stored.
 */
public class Presentation extends MinimalEObjectImpl.Container
        implements IStyleMapOwner, JomtPresentation, ViewElement, DiagramElement, ModelObject {

    /** The font of a presentation that was given none. */
    public static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    /**
     * A null transform means the identity. Antialiasing and fractional metrics are on. Every text
     * measure below uses this one context, so widths do not depend on the device that paints.
     */
    static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

    private Element modelElement;
    private UMLDiagram diagram;
    private boolean removed;
    private int depth;
    private final Map<String, String> styleMap = new HashMap<String, String>();
    private final List<ModelView> views = new ArrayList<ModelView>();
    private Presentation parent;
    private final List<Presentation> children = new ArrayList<Presentation>();
    private String label;
    private LabelPresentation nameLabel;
    private final List<LabelPresentation> labels = new ArrayList<LabelPresentation>();
    private Font font = DEFAULT_FONT;
    private Color fontColor = Color.BLACK;
    private boolean visible = true;
    private boolean stereotypeVisible = true;
    private boolean locked;

    public Element getModelElement() {
        return modelElement;
    }

    /**
     * Sets the UML element shown, and listens to it, to what it owns and to the elements that its
     * labels show: a change of any tells this presentation's adapters that the element changed.
     */
    public void setModelElement(Element modelElement) {
        // The listener leaves the old element before it joins the new one. Otherwise changes of an
        // element no longer shown would still reach this presentation's adapters.
        Element old = this.modelElement;
        if (old != null) {
            old.eAdapters().remove(elementListener);
        }
        this.modelElement = modelElement;
        if (modelElement != null) {
            modelElement.eAdapters().add(elementListener);
        }
        // a name label that shows no element of its own, as the factory makes it, shows this one
        if (nameLabel != null && nameLabel.getModelElement() == old) {
            nameLabel.setModelElement(modelElement);
        }
        // This must follow the assignment, because followShown reads the field to find what to
        // listen to.
        followShown();
        fireChange("modelElement", old, modelElement);
    }

    private final EContentAdapter elementListener = new EContentAdapter() {
        @Override
        public void notifyChanged(Notification notification) {
            // The EContentAdapter call keeps the listener attached to contents as they are added
            // or removed. The change is then handled as a change of a shown element.
            super.notifyChanged(notification);
            shownChanged.notifyChanged(notification);
        }
    };

    /**
     * Listens to the elements that the labels show besides the element and what it owns; a
     * change may show other elements.
     */
    private final AdapterImpl shownChanged = new AdapterImpl() {
        @Override
        public void notifyChanged(Notification notification) {
            // A touch leaves the value unchanged, so it fires nothing.
            if (!notification.isTouch()) {
                // only a reference (a type, an owned element...) can show other elements
                if (!(notification.getFeature() instanceof EAttribute)) {
                    // An attribute, such as a name or a flag, cannot change which elements are
                    // shown. The listened set is rebuilt only when a reference changes.
                    followShown();
                }
                // Old and new are the same element here. The notification only makes views read
                // the presentation again.
                fireChange("modelElement", null, modelElement);
            }
        }
    };

    private final List<EObject> shown = new ArrayList<EObject>();

    /**
     * Listens to the elements shown now: the types of the element and what it owns, a lifeline's
     * represented element and its type, a message's signature.
     */
    private void followShown() {
        // The listener comes off every element before the list is cleared. Otherwise elements no
        // longer shown would keep notifying.
        for (EObject element : shown) {
            element.eAdapters().remove(shownChanged);
        }
        shown.clear();
        List<EObject> owned = new ArrayList<EObject>();
        if (modelElement != null) {
            owned.add(modelElement);
            // The whole containment tree is walked, so each rebuild costs in proportion to the
            // element's size.
            modelElement.eAllContents().forEachRemaining(owned::add);
        }
        for (EObject element : owned) {
            EObject other = element instanceof Lifeline ? ((Lifeline) element).getRepresents()
                    : element instanceof Message ? ((Message) element).getSignature() : null;
            follow(other);
            // Both the element's type and the type of the represented element or signature are
            // followed. A null other is skipped by instanceof.
            for (EObject typed : Arrays.asList(element, other)) {
                follow(typed instanceof TypedElement ? ((TypedElement) typed).getType() : null);
            }
        }
    }

    private void follow(EObject element) {
        // An element reached twice, for example a type used by several properties, gets the
        // listener once.
        if (element != null && !shown.contains(element)) {
            shown.add(element);
            element.eAdapters().add(shownChanged);
        }
    }

    public UMLDiagram getDiagram() {
        return diagram;
    }

    /**
     * A presentation taken off its diagram (diagram set to null after it had one) is no longer
     * valid.
     */
    public void setDiagram(UMLDiagram diagram) {
        UMLDiagram old = this.diagram;
        // Going from null to null leaves the flag as it was. Only a non-null diagram clears it.
        if (old != null && diagram == null) {
            removed = true;
        } else if (diagram != null) {
            removed = false;
        }
        this.diagram = diagram;
        fireChange("diagram", old, diagram);
    }

    /**
     * False once the presentation was taken off its diagram or its model element is an
     * unresolved proxy.
     */
    @Override
    public boolean isValid() {
        // A presentation without a model element counts as valid.
        return !removed && (modelElement == null || !modelElement.eIsProxy());
    }

    @Override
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
     * Whether the style map holds an entry under the key.
     */
    public boolean hasProperty(String key) {
        return styleMap.containsKey(key);
    }

    /**
     * The line type of the style map as a code (ViewStyles.getLineStyle).
     */
    public int getLineStyle() {
        return ViewStyles.getLineStyle(this);
    }

    public void addView(ModelView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void removeView(ModelView view) {
        views.remove(view);
    }

    /**
     * The presentation that this one belongs to (the node of a pin, the part of a nested part),
     * or null.
     */
    public Presentation getParent() {
        return parent;
    }

    /**
     * Moves the presentation from its old parent's children to the new parent's.
     */
    public void setParent(Presentation parent) {
        Presentation old = this.parent;
        if (old != null) {
            // Setting the same parent again removes and re-adds the presentation, which moves it
            // to the end of the parent's children.
            old.children.remove(this);
        }
        this.parent = parent;
        // The check keeps a presentation from appearing twice among the children.
        if (parent != null && !parent.children.contains(this)) {
            parent.children.add(this);
        }
        fireChange("parent", old, parent);
    }

    /**
     * The presentations whose parent this one is.
     */
    public List<Presentation> getChildren() {
        // This is a read-only view. Later changes made through setParent show in it.
        return Collections.unmodifiableList(children);
    }

    /**
     * The name of the UML element, or null when it has none.
     */
    public String getName() {
        return modelElement instanceof NamedElement ? ((NamedElement) modelElement).getName() : null;
    }

    /**
     * The text shown: the label that was set, otherwise the default label.
     */
    public String getLabel() {
        // An empty label counts as set. Only null falls back to the default.
        if (label != null) {
            return label;
        }
        return getDefaultLabel();
    }

    /**
     * The text shown when no label was set: the element's name, otherwise ""; a kind whose
     * notation writes more than the name says so here.
     */
    protected String getDefaultLabel() {
        String name = getName();
        return name == null ? "" : name;
    }

    public void setLabel(String label) {
        String old = this.label;
        this.label = label;
        fireChange("label", old, label);
    }

    /**
     * Whether the presentation has a label of its own, shown in place of the default one.
     */
    public boolean isSetLabel() {
        return label != null;
    }

    /**
     * The free label that shows the name beside the presentation, or null.
     */
    public LabelPresentation getNameLabel() {
        return nameLabel;
    }

    public void setNameLabel(LabelPresentation nameLabel) {
        LabelPresentation old = this.nameLabel;
        this.nameLabel = nameLabel;
        if (nameLabel != null) {
            // The label is told which presentation it belongs to.
            nameLabel.setAttachedPresentation(this);
        }
        fireChange("nameLabel", old, nameLabel);
    }

    /**
     * The free label at the index among the presentation's other labels (its constraints and
     * stereotypes), or null when there is none.
     */
    public LabelPresentation getLabelAt(int index) {
        // An index out of range gives null rather than an exception.
        return index >= 0 && index < labels.size() ? labels.get(index) : null;
    }

    public boolean hasLabels() {
        return !labels.isEmpty();
    }

    public void addLabel(LabelPresentation label) {
        labels.add(label);
        label.setAttachedPresentation(this);
        // The old value is null and the new value is the added label. Listeners get one
        // notification per label.
        fireChange("labels", null, label);
    }

    /**
     * The stereotypes applied to the element, by name, each with its stereotype application, in
     * application order.
     */
    public Map<String, EObject> getLabelMap() {
        Map<String, EObject> map = new LinkedHashMap<String, EObject>();
        if (modelElement != null) {
            for (Stereotype stereotype : modelElement.getAppliedStereotypes()) {
                // A second stereotype with the same name replaces the first one's application but
                // keeps the first one's place.
                map.put(stereotype.getName(), modelElement.getStereotypeApplication(stereotype));
            }
        }
        return map;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        Font old = this.font;
        // A null font falls back to DEFAULT_FONT, so the text measures never read a null font.
        this.font = font == null ? DEFAULT_FONT : font;
        fireChange("font", old, this.font);
    }

    /**
     * The colour of the presentation's text.
     */
    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        Color old = this.fontColor;
        this.fontColor = fontColor;
        fireChange("fontColor", old, fontColor);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        fireChange("visible", old, visible);
    }

    /**
     * A locked presentation is not edited in place.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        boolean old = this.locked;
        this.locked = locked;
        fireChange("locked", old, locked);
    }

    /**
     * The names of the stereotypes applied to the element, in application order.
     */
    private List<String> getStereotypeNames() {
        List<String> names = new ArrayList<String>();
        if (modelElement != null) {
            for (Stereotype stereotype : modelElement.getAppliedStereotypes()) {
                names.add(stereotype.getName());
            }
        }
        return names;
    }

    /**
     * The applied stereotypes as shown above a name, for example "«entity, persistent»"; "" when
     * none is applied.
     */
    public String getStereotypeText() {
        List<String> names = getStereotypeNames();
        if (names.isEmpty()) {
            return "";
        }
        // The text is the names between guillemets.
        return "\u00ab" + String.join(", ", names) + "\u00bb";
    }

    public boolean isStereotypeVisible() {
        return stereotypeVisible;
    }

    public void setStereotypeVisible(boolean stereotypeVisible) {
        boolean old = this.stereotypeVisible;
        this.stereotypeVisible = stereotypeVisible;
        fireChange("stereotypeVisible", old, stereotypeVisible);
    }

    /**
     * The names of the mini icons shown on the figure: of each applied stereotype whose icon has a
     * location, that location, where IconProvider reads the stereotype's own icon.
     */
    public List<String> getMiniIconNames() {
        List<String> names = new ArrayList<String>();
        if (modelElement != null) {
            for (Stereotype stereotype : modelElement.getAppliedStereotypes()) {
                // Only the first icon of each stereotype is read. A stereotype whose first icon
                // has no location is skipped, even if a later icon has one.
                if (!stereotype.getIcons().isEmpty() && stereotype.getIcons().get(0).getLocation() != null) {
                    names.add(stereotype.getIcons().get(0).getLocation());
                }
            }
        }
        return names;
    }

    /**
     * The rectangle that the presentation covers; empty for a presentation without a shape.
     */
    @Override
    public Area getBounds() {
        return new Area();
    }

    /**
     * The top left corner of the bounds.
     */
    public Point2 getLocation() {
        Area bounds = getBounds();
        return new Point2(bounds.x, bounds.y);
    }

    public double getWidth() {
        return getBounds().width;
    }

    public double getHeight() {
        return getBounds().height;
    }

    // Text measures, in the presentation's font.

    /**
     * The height of one line of text.
     */
    public double getLineHeight() {
        // The line metrics height covers ascent, descent and leading, so a line of any text takes
        // the same height.
        return font.getLineMetrics("Xg", RENDER_CONTEXT).getHeight();
    }

    /**
     * The size of the font, in points.
     */
    public double getFontHeight() {
        return font.getSize2D();
    }

    /**
     * The number of lines of the text; 1 for an empty or null text.
     */
    public int getLineCount(String text) {
        if (text == null || text.isEmpty()) {
            return 1;
        }
        // A limit of -1 keeps trailing empty lines, and "\r\n" is tried first so it counts as one
        // break. For example, "a\r\nb\n" gives 3 lines.
        return text.split("\r\n|\r|\n", -1).length;
    }

    /**
     * The width of the text's longest line.
     */
    public double getTextWidth(String text) {
        double width = 0;
        if (text != null) {
            // Empty lines measure 0 and never raise the maximum. A null text gives 0.
            for (String line : text.split("\r\n|\r|\n", -1)) {
                Rectangle2D bounds = font.getStringBounds(line, RENDER_CONTEXT);
                width = Math.max(width, bounds.getWidth());
            }
        }
        return width;
    }

    /**
     * The height of the text's lines.
     */
    public double getTextHeight(String text) {
        // For example, 2 lines at a line height of 14 give 28.
        return getLineCount(text) * getLineHeight();
    }

    public double getLabelWidth() {
        return getTextWidth(getLabel());
    }

    public double getLabelHeight() {
        return getTextHeight(getLabel());
    }

    public double getNameWidth() {
        return getTextWidth(getName());
    }

    public double getNameHeight() {
        // A null name gives a width of 0 but still one line of height, because getLineCount counts
        // null as one line.
        return getTextHeight(getName());
    }

    /**
     * The width of the stereotype text; 0 when it is hidden or empty.
     */
    public double getStereotypeWidth() {
        String text = getStereotypeText();
        return !stereotypeVisible || text.isEmpty() ? 0 : getTextWidth(text);
    }

    /**
     * The height of the stereotype text; 0 when it is hidden or empty.
     */
    public double getStereotypeHeight() {
        String text = getStereotypeText();
        return !stereotypeVisible || text.isEmpty() ? 0 : getTextHeight(text);
    }

    /**
     * Tells the listening adapters that the named feature went from oldValue to newValue.
     */
    protected void fireChange(final String feature, Object oldValue, Object newValue) {
        // Without listening adapters, no notification is built.
        if (eNotificationRequired()) {
            // The feature is the property's name as a String, not an EStructuralFeature, so
            // listeners must compare getFeature() with these names. The notifier is supplied here
            // because NotificationImpl has none of its own.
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


    /**
     * The font of the name: the presentation's font, in italics for an abstract classifier.
     */
    public Font getNameFont() {
        if (modelElement instanceof Classifier && ((Classifier) modelElement).isAbstract()) {
            // The size is kept and an existing bold style stays.
            return font.deriveFont(font.getStyle() | Font.ITALIC);
        }
        return font;
    }

    /**
     * The style of the font: Font.PLAIN or a combination of Font.BOLD and Font.ITALIC.
     */
    public int getTextStyle() {
        return font.getStyle();
    }

    /**
     * The free labels other than the name label, in order.
     */
    public List<LabelPresentation> getLabels() {
        return Collections.unmodifiableList(labels);
    }
}
