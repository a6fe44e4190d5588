package app.diagram.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.Presentation;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;

/**
 * Follows presentations to the relations that connect them and to the UML elements behind them.
 */
public class TransitionUtil {

    /**
     * The relation presentations of the presentation's diagram that start or end at it, in the
     * diagram's order; none when it is on no diagram.
     */
    public static Iterator<BinaryRelationPresentation> transitionsOf(Presentation presentation) {
        List<BinaryRelationPresentation> relations = new ArrayList<BinaryRelationPresentation>();
        // A presentation on no diagram yields an empty iterator, never null.
        if (presentation.getDiagram() != null) {
            for (Presentation p : presentation.getDiagram().getPresentations()) {
                if (p instanceof BinaryRelationPresentation) {
                    BinaryRelationPresentation relation = (BinaryRelationPresentation) p;
                    // Matching is by identity. A relation from the presentation to itself is added
                    // once.
                    if (relation.getSource() == presentation || relation.getTarget() == presentation) {
                        relations.add(relation);
                    }
                }
            }
        }
        return relations.iterator();
    }

    /**
     * True when the presentation shows a UML element of the type.
     */
    public static boolean hasModelOfType(Presentation presentation, Class<?> type) {
        // A null model element gives false.
        return type.isInstance(presentation.getModelElement());
    }

    /**
     * The element that a model object stands for: the property that a lifeline represents, the
     * operation or signal that a message sends, else the element itself.
     */
    public static Element toElement(Element element) {
        // Only one step is followed: the represented property is returned as is, without looking
        // further.
        if (element instanceof Lifeline && ((Lifeline) element).getRepresents() != null) {
            return ((Lifeline) element).getRepresents();
        }
        // A message with no signature, or a lifeline representing nothing, falls through to the
        // element itself.
        if (element instanceof Message && ((Message) element).getSignature() != null) {
            return ((Message) element).getSignature();
        }
        return element;
    }
}
