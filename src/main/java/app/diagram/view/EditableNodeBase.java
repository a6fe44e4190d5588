package app.diagram.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.Widget;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jview.DiagramView;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Duration;
import org.eclipse.uml2.uml.Interval;
import org.eclipse.uml2.uml.IntervalConstraint;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralReal;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.LiteralUnlimitedNatural;
import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.TimeExpression;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.TypedElement;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.eclipse.uml2.uml.util.UMLUtil;

/**
 * The figure that stands in a label's place while the label is edited: it shows the editor's
 * Swing text component in the container at its place, scaled by the view's zoom. The container
 * hands it the released Enter of its own editor (commit: the label takes the edited text, and
 * the UML element of the label's presentation takes it too) and Escape (cancel: the label and
 * the model keep their text); either ends the editing of the label that owns this figure.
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

    /**
     * Null when made with the no-argument constructor; the editor is then shown in the current
     * diagram view.
     */
    private Widget widget;

    /**
     * A single listener instance, so each container can have it added and removed by identity.
     */
    private final KeyListener endKeys = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            // Only an Enter or Escape released in the editor's own component ends editing; keys
            // from other components in the container are ignored.
            if (e.getSource() != holder.getComponent()) {
                return;
            }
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
        // The given area becomes the bounds itself; it is not copied.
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

    /**
     * Read by installListeners to decide whether the editor is shown or taken out, so set it
     * before calling that.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * Takes the editor. While attached, its component is shown in the container at this
     * figure's place and the container's end keys reach this figure; otherwise the component
     * leaves its container.
     */
    public void installListeners(EditorHandle handle) {
        // The handle is kept even when it is not shown, so a later repositionPopup can still move
        // its component.
        holder = handle;
        Container container = getEditorContainer();
        // With no container the component is taken out of its parent, even while attached.
        if (attached && container != null) {
            Component component = handle.getComponent();
            // Adding only when the parent differs keeps the component from being added to the same
            // container twice.
            if (component.getParent() != container) {
                container.add(component);
            }
            // Removing first leaves a single registration, so installing again does not end
            // editing twice for one key.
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
            // The component is placed in container pixels, which are world coordinates times the
            // zoom.
            double zoom = getZoom();
            // The origin is rounded down and the size up, so the pixel box covers the whole scaled
            // area; x 10.4 and width 20.3 at zoom 1.5 give x 15 and width 31.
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
        // With no widget this is the current view, which may be null; installListeners then takes
        // the component out instead of showing it.
        return AppContext.instance.getDiagramView();
    }

    private static double getZoom() {
        DiagramView view = AppContext.instance.getDiagramView();
        // With no diagram view the zoom is 1, so world and pixel coordinates are the same.
        return view == null ? 1.0d : view.getZoomModel().getZoom();
    }

    private void removeFromContainer(Component component) {
        Container parent = component.getParent();
        if (parent != null) {
            // The end keys are taken off the old parent along with the component, so that
            // container no longer ends this editing.
            parent.removeKeyListener(endKeys);
            parent.remove(component);
            // The repaint clears the area the component covered.
            parent.repaint();
        }
    }

    /**
     * Commits (the owning label takes the editor's text, then its element takes it, a label that
     * shows its presentation's own text takes it as that text, a constraint's label that shows it
     * in braces the constraint's new text, and the view that holds the label
     * shows again what it derives from the model) or cancels (the label keeps its text), then
     * ends the label's editing. A text that is unchanged, or unfinished, changes nothing.
     */
    private void endEditing(boolean commit) {
        // The owner must be a BindingLabelFigure and the component a JTextComponent, or these
        // casts throw.
        BindingLabelFigure label = (BindingLabelFigure) getOwner();
        String text = ((JTextComponent) holder.getComponent()).getText();
        // No commit when the text equals the start text or leaves a parenthesis or bracket open;
        // the label still leaves editing below.
        commit = commit && !text.equals(label.getStartText()) && !unfinished(text);
        PresentationModel model = label.getModel() instanceof PresentationModel ? (PresentationModel) label.getModel()
                : null;
        Presentation presentation = model == null ? null : model.getPresentation();
        // Only a label set on the presentation counts as its own text; otherwise own stays null
        // and the presentation's label is never written.
        String own = presentation != null && presentation.isSetLabel() ? presentation.getLabel() : null;
        Constraint constraint = model != null && model.getModelElement() instanceof Constraint
                ? (Constraint) model.getModelElement() : null;
        boolean ownText = own != null && own.equals(label.getText());
        // a constraint's label may show its own text in the braces that its view adds, edited bare
        boolean bareOwnText = !ownText && own != null && constraint != null && own.equals(label.getStartText());
        // The label takes the text only after ownText and bareOwnText were read from its earlier
        // text.
        if (commit) {
            label.applyText(text);
        }
        ((AssistHost) label).setAssistActive(false);
        // Assist is switched off on a cancel too; the model changes only on a commit, and only for
        // a presentation model.
        if (commit && model != null) {
            // The element takes the text first, so the constraint text read below already shows
            // the new specification.
            commit(model, text);
            if (ownText) {
                presentation.setLabel(text);
            } else if (bareOwnText) {
                // A bare-edited constraint label stores the constraint's text rebuilt from the
                // model, not the typed text.
                presentation.setLabel(ConstraintUtil.getConstraintText(constraint));
            }
            // Only the nearest BaseNodeView above the label lays out again.
            for (ChildFigure view = label.getParent(); view != null; view = view.getParent()) {
                if (view instanceof BaseNodeView) {
                    ((BaseNodeView) view).layOut();
                    break;
                }
            }
        }
    }

    /**
     * Whether the text leaves a parenthesis or a bracket open: one that no later closer closes.
     */
    private static boolean unfinished(String text) {
        for (String pair : new String[] {"()", "[]"}) {
            int open = 0;
            // Each pair is counted on its own, and a closer with nothing open is ignored, so ")("
            // leaves one parenthesis open and counts as unfinished.
            for (char c : text.toCharArray()) {
                open = c == pair.charAt(0) ? open + 1 : c == pair.charAt(1) ? Math.max(0, open - 1) : open;
            }
            if (open > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The element takes what the text means: an end's multiplicity label "1..*" the end's bounds
     * ("*" is 0..*, "1" is 1..1); an attribute "name : Type" its name and type; an
     * operation "name(p : P, q : Q) : Result" its name, its parameters in their order (the ones
     * not written go) and its return type; a lifeline "name : Type" the name and the type of the
     * element it represents; an activity edge "name [guard]" its name and its guard; a
     * constraint "{spec}" or "spec" its specification, an opaque expression its first body, an
     * interval constraint's "min..max" its interval's min and max (a text that is not two values
     * changes nothing); any other
     * named element (a lifeline that represents none too) the text as its name. A type
     * is the candidate of that name that content assist offers, a built-in name UML's primitive
     * type (no colon: no type; a name that no type has leaves the type as it was); what did not
     * change stays as it is.
     */
    static void commit(PresentationModel model, String text) {
        EObject element = model.getModelElement();
        if ("Multiplicity".equals(model.getUserObject()) && element instanceof MultiplicityElement) {
            // "1..*" splits into "1" and "*" and gives upper -1 (unlimited) with lower 1; "3"
            // alone gives 3..3; "*" alone gives 0..*.
            String[] bounds = text.split("\\.\\.");
            String upper = bounds[bounds.length - 1].trim();
            try {
                ((MultiplicityElement) element).setUpper(upper.equals("*") ? -1 : Integer.parseInt(upper));
                ((MultiplicityElement) element).setLower(bounds.length > 1 ? Integer.parseInt(bounds[0].trim())
                        : upper.equals("*") ? 0 : Integer.parseInt(upper));
            } catch (NumberFormatException e) {
                // not a multiplicity: the end keeps its bounds
            }
            // A multiplicity label never renames the element, even when its text is not a number.
            return;
        }
        // A lifeline's text goes to the element it represents; a lifeline that represents none
        // falls through to the renaming branch.
        if (element instanceof Lifeline && ((Lifeline) element).getRepresents() != null) {
            commitTyped(model, ((Lifeline) element).getRepresents(), text);
        } else if (element instanceof Property && ((Property) element).getAssociation() == null) {
            // (an association's end, a role, takes the text as its name below: its type stays)
            commitTyped(model, (Property) element, text);
        } else if (element instanceof Operation) {
            Operation operation = (Operation) element;
            int open = text.indexOf('(');
            int close = text.lastIndexOf(')');
            // Only the text outside the outermost parentheses holds the name and the return type:
            // "f(a : A) : R" gives the head "f : R".
            String head = open >= 0 && close > open ? text.substring(0, open) + text.substring(close + 1) : text;
            rename(operation, nameOf(head));
            Type type = typeOf(model, head, operation.getType());
            // The type is set only when it changes; a head with no colon gives null, which drops
            // the return type.
            if (type != operation.getType()) {
                operation.setType(type);
            }
            // Without a parameter list the parameters stay as they are.
            if (open >= 0 && close > open) {
                commitParameters(model, operation, text.substring(open + 1, close));
            }
        } else if (element instanceof ActivityEdge) {
            ActivityEdge edge = (ActivityEdge) element;
            int open = text.indexOf('[');
            int close = text.lastIndexOf(']');
            // "go [x > 0]" gives the name "go" and the guard "x > 0"; without brackets the whole
            // text is the name and an empty guard removes the guard.
            String guard = open >= 0 && close > open ? text.substring(open + 1, close).trim() : "";
            rename(edge, open >= 0 && close > open ? text.substring(0, open).trim() : text.trim());
            if (guard.isEmpty()) {
                edge.setGuard(null);
            } else if (edge.getGuard() instanceof LiteralString) {
                ((LiteralString) edge.getGuard()).setValue(guard);
            } else if (edge.getGuard() == null || !guard.equals(edge.getGuard().stringValue())) {
                ((LiteralString) edge.createGuard(null, null, UMLPackage.Literals.LITERAL_STRING)).setValue(guard);
            }
        } else if (element instanceof Constraint) {
            // Braces go only when the text both starts with { and ends with }: "{x > 0}" gives "x
            // > 0".
            String value = text.startsWith("{") && text.endsWith("}") ? text.substring(1, text.length() - 1) : text;
            ValueSpecification specification = ((Constraint) element).getSpecification();
            // Worked out before the kind check but run only for a constraint that is not an
            // interval constraint; when it is null the specification is replaced by a new literal
            // string.
            Runnable change = valueChange(specification, value);
            // Both bounds change or neither. The -1 limit keeps a trailing empty side, so "1.." is
            // refused rather than read as a single value.
            if (element instanceof IntervalConstraint) {
                String[] bounds = value.split("\\.\\.", -1);
                if (specification instanceof Interval && bounds.length == 2 && !bounds[0].trim().isEmpty()
                        && !bounds[1].trim().isEmpty()) {
                    Runnable min = valueChange(((Interval) specification).getMin(), bounds[0].trim());
                    Runnable max = valueChange(((Interval) specification).getMax(), bounds[1].trim());
                    if (min != null && max != null) {
                        min.run();
                        max.run();
                    }
                }
            } else if (change != null) {
                change.run();
            } else {
                ((LiteralString) ((Constraint) element).createSpecification(null, null,
                        UMLPackage.Literals.LITERAL_STRING)).setValue(value);
            }
        } else if (element instanceof NamedElement) {
            // Any other named element takes the whole text as its name, untrimmed.
            rename((NamedElement) element, text);
        }
    }

    /**
     * The change that gives the value the text: a literal string takes it as its value, an opaque
     * expression (one with a body) as its first body, a literal integer, real or unlimited natural
     * ("*" unlimited) the number that it gives, a time expression or a duration through its
     * expression; null for a text that the value cannot take, another value or none.
     */
    private static Runnable valueChange(ValueSpecification value, String text) {
        // A time expression or a duration passes the text to its expression; one with no
        // expression gives null.
        if (value instanceof TimeExpression || value instanceof Duration) {
            return valueChange(value instanceof TimeExpression ? ((TimeExpression) value).getExpr()
                    : ((Duration) value).getExpr(), text);
        } else if (value instanceof OpaqueExpression && !((OpaqueExpression) value).getBodies().isEmpty()) {
            // The body is written only when the change runs, so a caller can check both bounds of
            // an interval before changing either.
            return () -> ((OpaqueExpression) value).getBodies().set(0, text);
        } else if (value instanceof LiteralString) {
            return () -> ((LiteralString) value).setValue(text);
        }
        try {
            // Numbers are parsed here, so a bad number gives null rather than failing when the
            // change runs.
            if (value instanceof LiteralInteger) {
                int number = Integer.parseInt(text);
                return () -> ((LiteralInteger) value).setValue(number);
            } else if (value instanceof LiteralReal) {
                // BigDecimal refuses "NaN", "Infinity" and suffixes such as "1d", which
                // Double.parseDouble would accept.
                double number = new BigDecimal(text).doubleValue();
                return () -> ((LiteralReal) value).setValue(number);
            } else if (value instanceof LiteralUnlimitedNatural && (text.equals("*") || Integer.parseInt(text) >= 0)) {
                int number = text.equals("*") ? LiteralUnlimitedNatural.UNLIMITED : Integer.parseInt(text);
                return () -> ((LiteralUnlimitedNatural) value).setValue(number);
            }
        } catch (NumberFormatException e) {
            // no number: the literal keeps its value
        }
        return null;
    }

    /**
     * The parameters (all but the return result) take the list "p : P, q : Q" one by one; a
     * parameter more is added, the ones beyond the list are destroyed.
     */
    private static void commitParameters(PresentationModel model, Operation operation, String list) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (Parameter parameter : operation.getOwnedParameters()) {
            // The return result is left out, so it is never renamed, retyped or destroyed here.
            if (parameter.getDirection() != ParameterDirectionKind.RETURN_LITERAL) {
                parameters.add(parameter);
            }
        }
        // A blank list gives no entries, so every parameter except the return is destroyed; "a :
        // A," splits into one entry.
        String[] written = list.trim().isEmpty() ? new String[0] : list.split(",");
        for (int i = 0; i < Math.max(written.length, parameters.size()); i++) {
            if (i >= written.length) {
                // Destroying a parameter does not change this separate list, so its indices stay
                // valid.
                parameters.get(i).destroy();
                continue;
            }
            // A new parameter is created on the operation for each entry beyond the existing ones.
            commitTyped(model, i < parameters.size() ? parameters.get(i) : operation.createOwnedParameter(null, null),
                    written[i]);
        }
    }

    /**
     * A typed element (an attribute, a parameter, the element a lifeline represents) takes the
     * name and the type of "name : Type".
     */
    private static void commitTyped(PresentationModel model, TypedElement element, String text) {
        rename(element, nameOf(text));
        // Without a colon the type is set to null.
        element.setType(typeOf(model, text, element.getType()));
    }

    private static void rename(NamedElement element, String name) {
        // A null name counts as empty, so an empty text leaves an unnamed element unchanged.
        if (!name.equals(element.getName() == null ? "" : element.getName())) {
            element.setName(name);
        }
    }

    /**
     * The name in "name : Type": the text before the colon, or all of it.
     */
    private static String nameOf(String text) {
        // Only the first colon splits: "a : b : C" gives the name "a".
        return (text.indexOf(':') < 0 ? text : text.substring(0, text.indexOf(':'))).trim();
    }

    /**
     * The type in "name : Type": the candidate named after the colon, the old type when there is
     * none of that name; null without a colon.
     */
    private static Type typeOf(PresentationModel model, String text, Type old) {
        if (text.indexOf(':') < 0) {
            return null;
        }
        // Everything after the first colon is the type name, so "a : b : C" looks for "b : C".
        Type type = typeNamed(model, text.substring(text.indexOf(':') + 1).trim());
        // An unknown type name keeps the old type, while text with no colon at all clears it.
        return type == null ? old : type;
    }

    /**
     * The candidate type of that name; for a built-in name that no model element has, the type of
     * that name in UML's primitive types library, loaded through the element's resource set (a
     * shared one when the element is in none). Null when there is neither.
     */
    private static Type typeNamed(PresentationModel model, String name) {
        // Content-assist candidates come first and must match the name exactly, case included; the
        // first type that matches wins.
        for (AssistItem item : ElementCompletionSource.getInstance().createSource(model).fetch(null, name)) {
            if (item.getValue() instanceof Type && name.equals(item.getName())) {
                return (Type) item.getValue();
            }
        }
        // Only names that BuiltinTypes lists are looked up in the library; any other unmatched
        // name gives null.
        if (!BuiltinTypes.getTypes(null).contains(name)) {
            return null;
        }
        Resource resource = model.getModelElement().eResource();
        // Loading through the element's own resource set reuses a library already loaded there;
        // elements in no resource set share LIBRARY_SET.
        Package library = UMLUtil.load(resource != null && resource.getResourceSet() != null ? resource.getResourceSet()
                : LIBRARY_SET, URI.createURI(UMLResource.UML_PRIMITIVE_TYPES_LIBRARY_URI), UMLPackage.Literals.PACKAGE);
        // A built-in name that the library does not hold gives null.
        return library == null ? null : library.getOwnedType(name);
    }

    /**
     * The resource set that loads UML's primitive types for the elements in no resource.
     */
    private static final ResourceSet LIBRARY_SET = new ResourceSetImpl();
}
