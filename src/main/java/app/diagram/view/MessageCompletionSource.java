/*
 * Offers completions for a sequence-diagram message from the lifeline that receives it: operations
 * its classifier owns or can see through inheritance, plus messages already on that lifeline that
 * are neither replies nor repeats of an operation. Each source captures the object passed to
 * createSource and recomputes candidates from it on every collect call. Its filter is a
 * case-sensitive prefix match on item names, unlike the case-insensitive one in the element
 * source.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.LabelUtil;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.VisibilityKind;

public class MessageCompletionSource implements AssistSourceFactory {

    private static final MessageCompletionSource INSTANCE = new MessageCompletionSource();

    public static AssistSourceFactory getInstance() {
        return INSTANCE;
    }

    protected MessageCompletionSource() {
    }

    @Override
    public AssistSource createSource(final Object obj) {
        return new AbstractCompletionSource() {
            protected List<AssistItem> collect(final CompletionContext aContext) {
                return collectCandidates(obj);
            }

            @Override
            protected List<AssistItem> filter(final String aText, final List<AssistItem> aList) {
                List<AssistItem> ret = new LinkedList<AssistItem>();
                for (AssistItem entry : aList) {
                    // Items with null names never match; an empty aText keeps all the others.
                    if (entry.getName() == null) {
                        continue;
                    }

                    if (entry.getName().startsWith(aText)) {
                        ret.add(entry);
                    }
                }
                return ret;
            }
        };
    }

    /**
     * Returns an empty list when the object is not a presentation of a message whose receive end
     * yields a lifeline.
     */
    public static List<AssistItem> collectCandidates(final Object aModelObject) {
        List<AssistItem> ret = new LinkedList<AssistItem>();

        Lifeline lifeline = lifelineOf(aModelObject);
        if (null == lifeline) {
            return ret;
        }

        // Operations are computed first because messagesOf needs them to drop messages that repeat
        // an operation; messages then come before operations in the result.
        List<AssistItem> operations = operationsOf(ClassifierResolver.resolve(lifeline));
        ret.addAll(messagesOf(lifeline, operations));
        ret.addAll(operations);
        return ret;
    }

    /**
     * @param aModelObject
     * @return Lifeline which receives the Message(aModelObject), or null.
     */
    private static Lifeline lifelineOf(final Object aModelObject) {
        // check parameter
        if (!(aModelObject instanceof PresentationModel)) {
            return null;
        }
        if (!(((PresentationModel) aModelObject).getModelElement() instanceof Message)) {
            return null;
        }

        Message message = (Message) ((PresentationModel) aModelObject).getModelElement();
        return MessageEndUtil.getLifeline(message.getReceiveEvent());
    }

    /**
     * @param aClassifier
     * @return list of operations owned by aClassifier or inherited-from classifiers.
     */
    private static List<AssistItem> operationsOf(final Classifier aClassifier) {
        // Scans every operation in the model index and keeps those owned by aClassifier, or by one
        // of its generals when visible to it; a null classifier gives an empty list.
        List<AssistItem> ret = new ArrayList<AssistItem>();
        if (null == aClassifier) {
            return ret;
        }
        List<Operation> operations = ProjectAccessor.INSTANCE.getProject().modelIndex.getAllOperations();

        List<Classifier> generals = new ArrayList<Classifier>();
        ClassifierUtil.collectGenerals(aClassifier, generals);

        for (Operation operation : operations) {
            Classifier owner = (Classifier) operation.getOwner();

            // Own operations are kept at any visibility, private included.
            if (owner.equals(aClassifier)) {
                // doesn't need visibility check.
                ret.add(new AssistItem(operation.getLabel(),
                        visibilityPrefix(operation) + LabelUtil.toLabel(operation), operation));
                continue;
            }

            if (generals.contains(owner)) {
                // need visibility check if owner is super-classifier.

                VisibilityKind kind = operation.getVisibility();
                // Inherited operations pass when public or protected, or package-visible with an
                // owner in the very same namespace object as aClassifier; private inherited
                // operations and package ones from another namespace are left out.
                if (VisibilityKind.PUBLIC_LITERAL.equals(kind)
                        || VisibilityKind.PROTECTED_LITERAL.equals(kind)
                        || (VisibilityKind.PACKAGE_LITERAL.equals(kind) && owner.getNamespace() == aClassifier
                                .getNamespace())) {
                    ret.add(new AssistItem(operation.getLabel(),
                            visibilityPrefix(operation) + LabelUtil.toLabel(operation), operation));
                    continue;
                }
            }
        }
        return ret;
    }

    /**
     * Maps UML visibility to the usual diagram marker put before the display label, so a public
     * operation gets "+ " before its label; any other or null visibility gives no prefix.
     */
    private static String visibilityPrefix(final Operation operation) {
        VisibilityKind kind = operation.getVisibility();
        if (VisibilityKind.PUBLIC_LITERAL.equals(kind)) {
            return "+ ";
        } else if (VisibilityKind.PROTECTED_LITERAL.equals(kind)) {
            return "# ";
        } else if (VisibilityKind.PACKAGE_LITERAL.equals(kind)) {
            return "~ ";
        } else if (VisibilityKind.PRIVATE_LITERAL.equals(kind)) {
            return "- ";
        }
        return "";
    }

    /**
     * get messages of aLifeline which are not registered in aToRemoveList and ret, excluding replies.
     * 
     * @param aLifeline
     * @param aToRemoveList
     */
    private static List<AssistItem> messagesOf(final Lifeline aLifeline, final List<AssistItem> aToRemoveList) {
        // A message is kept only when it is not a reply, no item in aToRemoveList matches it and
        // no message kept earlier has the same label, so two sends labeled "ping()" yield one
        // item.
        List<AssistItem> ret = new LinkedList<AssistItem>();
        if (null == aLifeline) {
            return ret;
        }

        for (Iterator iterator = LifelineUtil.getMessages(aLifeline).iterator(); iterator.hasNext();) {
            Message message = (Message) (iterator.next());

            boolean add = true;

            if (isDuplicate(aToRemoveList, message)) {
                add = false;
            }

            // avoid duplicates
            if (isDuplicate(ret, message)) {
                add = false;
            }

            if (message.getMessageSort() == MessageSort.REPLY_LITERAL) {
                add = false;
            }

            if (add) {
                ret.add(new AssistItem(message.getLabel(), LabelUtil.toLabel(message), message));
                continue;
            }
        }
        return ret;
    }

    /**
     * Matches by label, null-safe: an operation item counts only when the message has a signature,
     * while a message item always counts. A message "foo()" with a signature repeats an operation
     * labeled "foo()", but without a signature it is compared only against messages. Every item
     * value must be an Element or the cast fails.
     */
    private static boolean isDuplicate(final List<AssistItem> aList, final Message aMessage) {
        for (AssistItem entry : aList) {

            Element element = (Element) (entry.getValue());

            if ((((element instanceof Operation) && aMessage.getSignature() != null) || element instanceof Message)
                    && Objects.equals(((NamedElement) element).getLabel(), aMessage.getLabel())) {
                return true;
            }
        }
        return false;
    }
}
