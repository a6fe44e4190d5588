package net.dalvavo.golf.control;

import app.diagram.view.AppContext;
import app.diagram.view.AssistHost;
import app.diagram.view.AssociationEdgeView;
import app.diagram.view.ChildFigure;
import app.diagram.view.ProjectAccessor;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import net.dalvavo.emf.common.ecore.EcoreIdUtil;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jview.ProjectView;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.NamedElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the program's handler for a command written "Name%args".
 */
@SuppressWarnings("serial")
public class CommandAction extends AbstractAction {

    private static final Logger logger = LoggerFactory.getLogger(CommandAction.class);
    private final String name;
    private final String args;

    public CommandAction(String command) {
        // Only the first % splits: "SetMode%a%b" gives the name SetMode and the args "a%b"; with
        // no %, the args are empty.
        int separator = command.indexOf('%');
        this.name = separator < 0 ? command : command.substring(0, separator);
        this.args = separator < 0 ? "" : command.substring(separator + 1);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Checked in this order; the last two also need a source of the right kind, otherwise the
        // command is only logged.
        if ("SetMode".equals(name)) {
            AppContext.instance.setMode(args);
        } else if ("ModifyMessageWithContentAssist".equals(name)) {
            modifyMessage();
        } else if (name.startsWith("SetAssociationRole") && e.getSource() instanceof AssociationEdgeView) {
            AssociationEdgeView line = (AssociationEdgeView) e.getSource();
            AppContext.instance.getDiagramView().edit(line.editRole(name.endsWith("A")));
        } else if (MEMBERS.containsKey(name) && e.getSource() instanceof ChildFigure) {
            addMember((ChildFigure) e.getSource());
        } else {
            logger.warn("no handler for the command {}", name);
        }
    }

    /**
     * The commands of the add-member buttons of a classifier's view: the classifier's feature that
     * each adds to, and the name of the kind of member, which a new one takes with a number.
     */
    private static final Map<String, String[]> MEMBERS = Map.of(
            "CreateAttribute", new String[] {"ownedAttribute", "attribute"},
            "CreateMethod", new String[] {"ownedOperation", "operation"},
            "CreateEnumerationLiteral", new String[] {"ownedLiteral", "literal"});

    /**
     * Adds a member to the classifier of the view (the event's source) whose button ran the
     * command; the view shows it at once, and its label is edited in place.
     */
    @SuppressWarnings("unchecked")
    private void addMember(ChildFigure view) {
        // The view's model must be a PresentationModel, or this cast throws a ClassCastException.
        EObject classifier = ((PresentationModel) view.getModel()).getModelElement();
        EStructuralFeature feature = classifier == null ? null
                : classifier.eClass().getEStructuralFeature(MEMBERS.get(name)[0]);
        // A null element, or a classifier without this feature (a literal asked of a class), gets
        // nothing added.
        if (feature == null) {
            logger.warn("{} adds nothing to {}", name, classifier);
            return;
        }
        // The feature is taken to be many-valued, so eGet gives the live list that the add below
        // changes.
        List<Object> members = (List<Object>) classifier.eGet(feature);
        // The new member is an instance of the feature's type.
        NamedElement member = (NamedElement) EcoreUtil.create((EClass) feature.getEType());
        // Numbered by the count before the add: a class with two attributes gets "attribute2".
        member.setName(MEMBERS.get(name)[1] + members.size());
        members.add(member);
        // Looked up after the add, since the view can show the member only once it is in the
        // model.
        AppContext.instance.getDiagramView().edit(labelOf(view, member));
    }

    /**
     * The label, in the figure or its children, that shows the element or the label presentation;
     * null when none does.
     */
    public static AssistHost labelOf(ChildFigure figure, Object element) {
        // A figure matches when its model element, or its presentation itself, is the given
        // object, compared by identity.
        if (figure instanceof AssistHost && figure.getModel() instanceof PresentationModel
                && (((PresentationModel) figure.getModel()).getModelElement() == element
                        || ((PresentationModel) figure.getModel()).getPresentation() == element)) {
            return (AssistHost) figure;
        }
        // Depth first: the first match in child order wins.
        for (ChildFigure child : figure.getChildren()) {
            AssistHost label = labelOf(child, element);
            if (label != null) {
                return label;
            }
        }
        return null;
    }

    /**
     * Arguments "messageId,elementId,name": the message of the current project takes the element
     * (an operation or a signal) as its signature, and the name; an element that is another
     * message lends its own signature.
     */
    private void modifyMessage() {
        // The limit of 3 keeps commas in the name: "m1,op2,a,b" gives the name "a,b".
        String[] parts = args.split(",", 3);
        ProjectView project = ProjectAccessor.INSTANCE.getProject();
        // With fewer than three parts, no project or no model, nothing changes.
        if (parts.length < 3 || project == null || project.getModel() == null) {
            logger.warn("cannot run ModifyMessageWithContentAssist%{}", args);
            return;
        }
        EObject message = find(project, parts[0]);
        EObject signature = find(project, parts[1]);
        // Without a message the name is not set either.
        if (!(message instanceof Message)) {
            logger.warn("no message with the id {}", parts[0]);
            return;
        }
        // A signature id that matches nothing leaves the signature as it was, but the name is
        // still set.
        if (signature instanceof Message) {
            ((Message) message).setSignature(((Message) signature).getSignature());
        } else if (signature instanceof NamedElement) {
            ((Message) message).setSignature((NamedElement) signature);
        }
        ((Message) message).setName(parts[2]);
    }

    private static EObject find(ProjectView project, String id) {
        // eAllContents leaves out the model itself, so only what it contains can match; the first
        // match wins.
        for (Iterator<EObject> it = project.getModel().eAllContents(); it.hasNext();) {
            EObject object = it.next();
            if (id.equals(EcoreIdUtil.getID(object))) {
                return object;
            }
        }
        return null;
    }
}
