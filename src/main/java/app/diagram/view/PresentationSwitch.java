/*
 * Maps a presentation object to a result chosen by its runtime class, for callers that subclass
 * this and override only the case methods they need. The one-argument doSwitch walks the
 * presentation's class chain from its own class upward. At each class it asks the two-argument
 * doSwitch for the case that belongs to exactly that class. The first non-null result wins;
 * otherwise defaultCase supplies the result. Every case and defaultCase here returns null, so an
 * instance with nothing overridden yields null for any presentation. The class itself holds no
 * fields, so one instance can serve any number of calls.
 */
package app.diagram.view;

import net.dalvavo.jmodel.AcceptEventActionPresentation;
import net.dalvavo.jmodel.AcceptTimeEventActionPresentation;
import net.dalvavo.jmodel.ActionPresentation;
import net.dalvavo.jmodel.ActivityEdgePresentation;
import net.dalvavo.jmodel.ActivityFinalNodePresentation;
import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jmodel.ActivityParameterNodePresentation;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jmodel.AssociationClassAnchorPresentation;
import net.dalvavo.jmodel.AssociationClassPresentation;
import net.dalvavo.jmodel.AssociationPathPresentation;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.BinaryRelationPresentation;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;
import net.dalvavo.jmodel.ChoicePresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.CombinedFragmentPresentation;
import net.dalvavo.jmodel.CommunicationMessagePresentation;
import net.dalvavo.jmodel.CompositeJomtPresentation;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.ContainmentGroupPresentation;
import net.dalvavo.jmodel.ContainmentPresentation;
import net.dalvavo.jmodel.ControlFlowPresentation;
import net.dalvavo.jmodel.DataTypePresentation;
import net.dalvavo.jmodel.DecisionNodePresentation;
import net.dalvavo.jmodel.DeepHistoryPresentation;
import net.dalvavo.jmodel.DependencyPresentation;
import net.dalvavo.jmodel.DurationConstraintPresentation;
import net.dalvavo.jmodel.EntryPointPresentation;
import net.dalvavo.jmodel.EnumerationPresentation;
import net.dalvavo.jmodel.ExitPointPresentation;
import net.dalvavo.jmodel.ExtendPresentation;
import net.dalvavo.jmodel.FinalStatePresentation;
import net.dalvavo.jmodel.FlowFinalNodePresentation;
import net.dalvavo.jmodel.ForkNodePresentation;
import net.dalvavo.jmodel.ForkPresentation;
import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.GeneralizationGroupPresentation;
import net.dalvavo.jmodel.GeneralizationPresentation;
import net.dalvavo.jmodel.ImagePresentation;
import net.dalvavo.jmodel.IncludePresentation;
import net.dalvavo.jmodel.InformationFlowPresentation;
import net.dalvavo.jmodel.InitialNodePresentation;
import net.dalvavo.jmodel.InitialStatePresentation;
import net.dalvavo.jmodel.InputPinPresentation;
import net.dalvavo.jmodel.InstanceSpecificationLinkPresentation;
import net.dalvavo.jmodel.InstanceSpecificationPresentation;
import net.dalvavo.jmodel.InteractionUsePresentation;
import net.dalvavo.jmodel.JoinNodePresentation;
import net.dalvavo.jmodel.JoinPresentation;
import net.dalvavo.jmodel.JunctionPointPresentation;
import net.dalvavo.jmodel.LabelPresentation;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.LinePresentation;
import net.dalvavo.jmodel.MMTopicPresentation;
import net.dalvavo.jmodel.MergeNodePresentation;
import net.dalvavo.jmodel.ModelPresentation;
import net.dalvavo.jmodel.NoteAnchorPresentation;
import net.dalvavo.jmodel.NotePresentation;
import net.dalvavo.jmodel.ObjectFlowPresentation;
import net.dalvavo.jmodel.ObjectNodePresentation;
import net.dalvavo.jmodel.ObjectPresentation;
import net.dalvavo.jmodel.OutputPinPresentation;
import net.dalvavo.jmodel.PackagePresentation;
import net.dalvavo.jmodel.PartPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.PinPresentation;
import net.dalvavo.jmodel.PolyLinePresentation;
import net.dalvavo.jmodel.PortPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PrimitiveTypePresentation;
import net.dalvavo.jmodel.PseudoStatePresentation;
import net.dalvavo.jmodel.QualifierBoxPresentation;
import net.dalvavo.jmodel.RealizationPresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SendSignalActionPresentation;
import net.dalvavo.jmodel.SequenceDestructionPresentation;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;
import net.dalvavo.jmodel.SequenceMessagePresentation;
import net.dalvavo.jmodel.ShallowHistoryPresentation;
import net.dalvavo.jmodel.StateInvariantPresentation;
import net.dalvavo.jmodel.StatePresentation;
import net.dalvavo.jmodel.SubmachineStatePresentation;
import net.dalvavo.jmodel.TemplateBindingPresentation;
import net.dalvavo.jmodel.TextPresentation;
import net.dalvavo.jmodel.TimeConstraintPresentation;
import net.dalvavo.jmodel.TransitionPresentation;
import net.dalvavo.jmodel.UsagePresentation;
import net.dalvavo.jmodel.UseCasePresentation;

/**
 * Dispatches on the type of a presentation, the way an EMF generated switch does: doSwitch calls
 * the case method of the presentation's own class first and, while that returns null, those of
 * its superclasses, up to casePresentation; when all return null it returns defaultCase.
 * Subclasses override the cases they handle.
 *
 * @param <T> the result of the cases
 */
public class PresentationSwitch<T> {

    /**
     * The result of the first case, from the most specific type up, that returns non-null.
     */
    public T doSwitch(Presentation presentation) {
        // The walk starts from getClass, so a null presentation throws NullPointerException here.
        // It follows getSuperclass only, so an interface that the class implements is never
        // visited, and a case for a type that is only implemented, not extended, does not run
        // through this loop. The loop stops at the first superclass that is not assignable to
        // Presentation. That also keeps it from stepping past Object, whose superclass is null.
        for (Class<?> type = presentation.getClass(); Presentation.class.isAssignableFrom(type);
                type = type.getSuperclass()) {
            // Each step asks for the case of exactly this class. A class without a branch of its
            // own, such as an anonymous or local subclass, gets null there and the walk moves on
            // to its superclass. For instance, for an object whose class extends
            // TransitionPresentation and has no branch, the first step returns null and the second
            // calls caseTransitionPresentation.
            T result = doSwitch(type, presentation);
            // Null means "not handled", so no case can make null its answer: a case that returns
            // null hands the choice to the next superclass's case and finally to defaultCase.
            if (result != null) {
                // Returns as soon as one class's case answers, so the cases of classes further up
                // the chain, and defaultCase, are not called for this object.
                return result;
            }
        }
        // Reached when every visited case returned null, which includes the case where the
        // object's class chain holds none of the listed types.
        return defaultCase(presentation);
    }

    /**
     * The case of exactly the given type, or null for a type without one.
     */
    protected T doSwitch(Class<?> type, Presentation presentation) {
        // Types are compared by identity, not with instanceof, so for a given class at most one
        // branch matches, and the order of the branches does not change the result. Subtypes are
        // handled by the loop reaching their superclasses, not here. Adding a presentation type
        // needs an import, a branch here and a case method below. Without them, objects of that
        // type fall through to their superclasses' cases.
        if (type == Presentation.class) {
            // This branch runs only when Presentation itself turns up in the superclass chain,
            // which the loop allows only if Presentation is a class. As the topmost type that can
            // be visited, its case is the last one tried before defaultCase.
            return casePresentation(presentation);
        } else if (type == AcceptEventActionPresentation.class) {
            // The cast cannot fail: type came from the presentation's own class chain, so the
            // presentation is an instance of it. The same holds for every cast below.
            return caseAcceptEventActionPresentation((AcceptEventActionPresentation) presentation);
        } else if (type == AcceptTimeEventActionPresentation.class) {
            return caseAcceptTimeEventActionPresentation((AcceptTimeEventActionPresentation) presentation);
        } else if (type == ActionPresentation.class) {
            return caseActionPresentation((ActionPresentation) presentation);
        } else if (type == ActivityEdgePresentation.class) {
            return caseActivityEdgePresentation((ActivityEdgePresentation) presentation);
        } else if (type == ActivityFinalNodePresentation.class) {
            return caseActivityFinalNodePresentation((ActivityFinalNodePresentation) presentation);
        } else if (type == ActivityNodePresentation.class) {
            return caseActivityNodePresentation((ActivityNodePresentation) presentation);
        } else if (type == ActivityParameterNodePresentation.class) {
            return caseActivityParameterNodePresentation((ActivityParameterNodePresentation) presentation);
        } else if (type == ActivityPartitionPresentation.class) {
            return caseActivityPartitionPresentation((ActivityPartitionPresentation) presentation);
        } else if (type == AssociationClassAnchorPresentation.class) {
            return caseAssociationClassAnchorPresentation((AssociationClassAnchorPresentation) presentation);
        } else if (type == AssociationClassPresentation.class) {
            return caseAssociationClassPresentation((AssociationClassPresentation) presentation);
        } else if (type == AssociationPathPresentation.class) {
            return caseAssociationPathPresentation((AssociationPathPresentation) presentation);
        } else if (type == AssociationPresentation.class) {
            return caseAssociationPresentation((AssociationPresentation) presentation);
        } else if (type == BinaryRelationPresentation.class) {
            // As with every branch, this matches only objects whose chain contains
            // BinaryRelationPresentation as a class. An object of a class derived from it reaches
            // this branch only after the derived class's own branch, if any, returned null.
            return caseBinaryRelationPresentation((BinaryRelationPresentation) presentation);
        } else if (type == CallBehaviorActionPresentation.class) {
            return caseCallBehaviorActionPresentation((CallBehaviorActionPresentation) presentation);
        } else if (type == ChoicePresentation.class) {
            return caseChoicePresentation((ChoicePresentation) presentation);
        } else if (type == ClassifierPresentation.class) {
            // If ClassifierPresentation is an interface rather than a class, this branch is never
            // taken from the one-argument doSwitch, because the walk visits superclasses only.
            return caseClassifierPresentation((ClassifierPresentation) presentation);
        } else if (type == CombinedFragmentPresentation.class) {
            return caseCombinedFragmentPresentation((CombinedFragmentPresentation) presentation);
        } else if (type == CommunicationMessagePresentation.class) {
            return caseCommunicationMessagePresentation((CommunicationMessagePresentation) presentation);
        } else if (type == CompositeJomtPresentation.class) {
            return caseCompositeJomtPresentation((CompositeJomtPresentation) presentation);
        } else if (type == ConnectorPresentation.class) {
            return caseConnectorPresentation((ConnectorPresentation) presentation);
        } else if (type == ContainmentGroupPresentation.class) {
            return caseContainmentGroupPresentation((ContainmentGroupPresentation) presentation);
        } else if (type == ContainmentPresentation.class) {
            return caseContainmentPresentation((ContainmentPresentation) presentation);
        } else if (type == ControlFlowPresentation.class) {
            return caseControlFlowPresentation((ControlFlowPresentation) presentation);
        } else if (type == DataTypePresentation.class) {
            return caseDataTypePresentation((DataTypePresentation) presentation);
        } else if (type == DecisionNodePresentation.class) {
            return caseDecisionNodePresentation((DecisionNodePresentation) presentation);
        } else if (type == DeepHistoryPresentation.class) {
            return caseDeepHistoryPresentation((DeepHistoryPresentation) presentation);
        } else if (type == DependencyPresentation.class) {
            return caseDependencyPresentation((DependencyPresentation) presentation);
        } else if (type == DurationConstraintPresentation.class) {
            return caseDurationConstraintPresentation((DurationConstraintPresentation) presentation);
        } else if (type == EntryPointPresentation.class) {
            return caseEntryPointPresentation((EntryPointPresentation) presentation);
        } else if (type == EnumerationPresentation.class) {
            return caseEnumerationPresentation((EnumerationPresentation) presentation);
        } else if (type == ExitPointPresentation.class) {
            return caseExitPointPresentation((ExitPointPresentation) presentation);
        } else if (type == ExtendPresentation.class) {
            return caseExtendPresentation((ExtendPresentation) presentation);
        } else if (type == FinalStatePresentation.class) {
            return caseFinalStatePresentation((FinalStatePresentation) presentation);
        } else if (type == FlowFinalNodePresentation.class) {
            return caseFlowFinalNodePresentation((FlowFinalNodePresentation) presentation);
        } else if (type == ForkNodePresentation.class) {
            return caseForkNodePresentation((ForkNodePresentation) presentation);
        } else if (type == ForkPresentation.class) {
            return caseForkPresentation((ForkPresentation) presentation);
        } else if (type == FramePresentation.class) {
            return caseFramePresentation((FramePresentation) presentation);
        } else if (type == GeneralizationGroupPresentation.class) {
            return caseGeneralizationGroupPresentation((GeneralizationGroupPresentation) presentation);
        } else if (type == GeneralizationPresentation.class) {
            return caseGeneralizationPresentation((GeneralizationPresentation) presentation);
        } else if (type == ImagePresentation.class) {
            return caseImagePresentation((ImagePresentation) presentation);
        } else if (type == IncludePresentation.class) {
            return caseIncludePresentation((IncludePresentation) presentation);
        } else if (type == InformationFlowPresentation.class) {
            return caseInformationFlowPresentation((InformationFlowPresentation) presentation);
        } else if (type == InitialNodePresentation.class) {
            return caseInitialNodePresentation((InitialNodePresentation) presentation);
        } else if (type == InitialStatePresentation.class) {
            return caseInitialStatePresentation((InitialStatePresentation) presentation);
        } else if (type == InputPinPresentation.class) {
            return caseInputPinPresentation((InputPinPresentation) presentation);
        } else if (type == InstanceSpecificationLinkPresentation.class) {
            return caseInstanceSpecificationLinkPresentation((InstanceSpecificationLinkPresentation) presentation);
        } else if (type == InstanceSpecificationPresentation.class) {
            return caseInstanceSpecificationPresentation((InstanceSpecificationPresentation) presentation);
        } else if (type == InteractionUsePresentation.class) {
            return caseInteractionUsePresentation((InteractionUsePresentation) presentation);
        } else if (type == JoinNodePresentation.class) {
            return caseJoinNodePresentation((JoinNodePresentation) presentation);
        } else if (type == JoinPresentation.class) {
            return caseJoinPresentation((JoinPresentation) presentation);
        } else if (type == JunctionPointPresentation.class) {
            return caseJunctionPointPresentation((JunctionPointPresentation) presentation);
        } else if (type == LabelPresentation.class) {
            return caseLabelPresentation((LabelPresentation) presentation);
        } else if (type == LifelinePresentation.class) {
            return caseLifelinePresentation((LifelinePresentation) presentation);
        } else if (type == LinePresentation.class) {
            return caseLinePresentation((LinePresentation) presentation);
        } else if (type == MMTopicPresentation.class) {
            return caseMMTopicPresentation((MMTopicPresentation) presentation);
        } else if (type == MergeNodePresentation.class) {
            return caseMergeNodePresentation((MergeNodePresentation) presentation);
        } else if (type == ModelPresentation.class) {
            return caseModelPresentation((ModelPresentation) presentation);
        } else if (type == NoteAnchorPresentation.class) {
            return caseNoteAnchorPresentation((NoteAnchorPresentation) presentation);
        } else if (type == NotePresentation.class) {
            return caseNotePresentation((NotePresentation) presentation);
        } else if (type == ObjectFlowPresentation.class) {
            return caseObjectFlowPresentation((ObjectFlowPresentation) presentation);
        } else if (type == ObjectNodePresentation.class) {
            return caseObjectNodePresentation((ObjectNodePresentation) presentation);
        } else if (type == ObjectPresentation.class) {
            return caseObjectPresentation((ObjectPresentation) presentation);
        } else if (type == OutputPinPresentation.class) {
            return caseOutputPinPresentation((OutputPinPresentation) presentation);
        } else if (type == PackagePresentation.class) {
            return casePackagePresentation((PackagePresentation) presentation);
        } else if (type == PartPresentation.class) {
            return casePartPresentation((PartPresentation) presentation);
        } else if (type == PathPresentation.class) {
            return casePathPresentation((PathPresentation) presentation);
        } else if (type == PinPresentation.class) {
            return casePinPresentation((PinPresentation) presentation);
        } else if (type == PolyLinePresentation.class) {
            return casePolyLinePresentation((PolyLinePresentation) presentation);
        } else if (type == PortPresentation.class) {
            return casePortPresentation((PortPresentation) presentation);
        } else if (type == PrimitiveTypePresentation.class) {
            return casePrimitiveTypePresentation((PrimitiveTypePresentation) presentation);
        } else if (type == PseudoStatePresentation.class) {
            return casePseudoStatePresentation((PseudoStatePresentation) presentation);
        } else if (type == QualifierBoxPresentation.class) {
            return caseQualifierBoxPresentation((QualifierBoxPresentation) presentation);
        } else if (type == RealizationPresentation.class) {
            return caseRealizationPresentation((RealizationPresentation) presentation);
        } else if (type == RectPresentation.class) {
            return caseRectPresentation((RectPresentation) presentation);
        } else if (type == SendSignalActionPresentation.class) {
            return caseSendSignalActionPresentation((SendSignalActionPresentation) presentation);
        } else if (type == SequenceDestructionPresentation.class) {
            return caseSequenceDestructionPresentation((SequenceDestructionPresentation) presentation);
        } else if (type == SequenceMessageEndPresentation.class) {
            return caseSequenceMessageEndPresentation((SequenceMessageEndPresentation) presentation);
        } else if (type == SequenceMessagePresentation.class) {
            return caseSequenceMessagePresentation((SequenceMessagePresentation) presentation);
        } else if (type == ShallowHistoryPresentation.class) {
            return caseShallowHistoryPresentation((ShallowHistoryPresentation) presentation);
        } else if (type == StateInvariantPresentation.class) {
            return caseStateInvariantPresentation((StateInvariantPresentation) presentation);
        } else if (type == StatePresentation.class) {
            // For an object whose class extends StatePresentation without a branch of its own,
            // this branch is where the walk lands after that class returns null.
            return caseStatePresentation((StatePresentation) presentation);
        } else if (type == SubmachineStatePresentation.class) {
            return caseSubmachineStatePresentation((SubmachineStatePresentation) presentation);
        } else if (type == TemplateBindingPresentation.class) {
            return caseTemplateBindingPresentation((TemplateBindingPresentation) presentation);
        } else if (type == TextPresentation.class) {
            return caseTextPresentation((TextPresentation) presentation);
        } else if (type == TimeConstraintPresentation.class) {
            return caseTimeConstraintPresentation((TimeConstraintPresentation) presentation);
        } else if (type == TransitionPresentation.class) {
            return caseTransitionPresentation((TransitionPresentation) presentation);
        } else if (type == UsagePresentation.class) {
            return caseUsagePresentation((UsagePresentation) presentation);
        } else if (type == UseCasePresentation.class) {
            // Last branch; anything reaching the end of the chain without a match returns null
            // below.
            return caseUseCasePresentation((UseCasePresentation) presentation);
        }
        // A class in the chain with no branch, for example a subclass outside this list, gets null
        // here, and the loop in doSwitch goes on upward.
        return null;
    }

    /**
     * The result when no case returns non-null; null unless overridden.
     */
    public T defaultCase(Presentation presentation) {
        // Override to give a fallback result, for example one common value for all unhandled
        // presentations. As shown, it makes doSwitch return null for anything no case handles.
        return null;
    }

    /**
     * The most general case. Whether doSwitch ever reaches it depends on Presentation being a
     * class in the superclass chain, as the first branch of the two-argument doSwitch requires.
     */
    public T casePresentation(Presentation object) {
        return null;
    }

    /**
     * Each case below returns null, which tells doSwitch to try the next superclass. An override
     * returns non-null to claim the object.
     */
    public T caseAcceptEventActionPresentation(AcceptEventActionPresentation object) {
        return null;
    }

    public T caseAcceptTimeEventActionPresentation(AcceptTimeEventActionPresentation object) {
        return null;
    }

    /**
     * If a subclass overrides both this and the case of a class derived from ActionPresentation,
     * only the more specific one runs for objects of that derived class, unless it returns null.
     */
    public T caseActionPresentation(ActionPresentation object) {
        return null;
    }

    public T caseActivityEdgePresentation(ActivityEdgePresentation object) {
        return null;
    }

    public T caseActivityFinalNodePresentation(ActivityFinalNodePresentation object) {
        return null;
    }

    public T caseActivityNodePresentation(ActivityNodePresentation object) {
        return null;
    }

    /**
     * All cases share the return type T fixed by the subclass, so one subclass produces one kind
     * of result for every presentation type it handles.
     */
    public T caseActivityParameterNodePresentation(ActivityParameterNodePresentation object) {
        return null;
    }

    public T caseActivityPartitionPresentation(ActivityPartitionPresentation object) {
        return null;
    }

    public T caseAssociationClassAnchorPresentation(AssociationClassAnchorPresentation object) {
        return null;
    }

    public T caseAssociationClassPresentation(AssociationClassPresentation object) {
        return null;
    }

    public T caseAssociationPathPresentation(AssociationPathPresentation object) {
        return null;
    }

    public T caseAssociationPresentation(AssociationPresentation object) {
        return null;
    }

    /**
     * An override receives the object already cast to the parameter type, so it needs no
     * instanceof test of its own.
     */
    public T caseBinaryRelationPresentation(BinaryRelationPresentation object) {
        return null;
    }

    public T caseCallBehaviorActionPresentation(CallBehaviorActionPresentation object) {
        return null;
    }

    public T caseChoicePresentation(ChoicePresentation object) {
        return null;
    }

    /**
     * Overriding a case whose type is reached only as an interface has no effect through doSwitch;
     * such a case can still be called directly.
     */
    public T caseClassifierPresentation(ClassifierPresentation object) {
        return null;
    }

    public T caseCombinedFragmentPresentation(CombinedFragmentPresentation object) {
        return null;
    }

    public T caseCommunicationMessagePresentation(CommunicationMessagePresentation object) {
        return null;
    }

    public T caseCompositeJomtPresentation(CompositeJomtPresentation object) {
        return null;
    }

    /**
     * Overrides may call doSwitch again on related presentations: the switch keeps nothing between
     * calls, so a nested call does not disturb the outer one.
     */
    public T caseConnectorPresentation(ConnectorPresentation object) {
        return null;
    }

    public T caseContainmentGroupPresentation(ContainmentGroupPresentation object) {
        return null;
    }

    public T caseContainmentPresentation(ContainmentPresentation object) {
        return null;
    }

    public T caseControlFlowPresentation(ControlFlowPresentation object) {
        return null;
    }

    public T caseDataTypePresentation(DataTypePresentation object) {
        return null;
    }

    public T caseDecisionNodePresentation(DecisionNodePresentation object) {
        return null;
    }

    public T caseDeepHistoryPresentation(DeepHistoryPresentation object) {
        return null;
    }

    public T caseDependencyPresentation(DependencyPresentation object) {
        return null;
    }

    public T caseDurationConstraintPresentation(DurationConstraintPresentation object) {
        return null;
    }

    public T caseEntryPointPresentation(EntryPointPresentation object) {
        return null;
    }

    public T caseEnumerationPresentation(EnumerationPresentation object) {
        return null;
    }

    public T caseExitPointPresentation(ExitPointPresentation object) {
        return null;
    }

    public T caseExtendPresentation(ExtendPresentation object) {
        return null;
    }

    /**
     * What an override returns here has no bearing on which case runs for objects of other types;
     * the choice depends only on each object's own class chain.
     */
    public T caseFinalStatePresentation(FinalStatePresentation object) {
        return null;
    }

    public T caseFlowFinalNodePresentation(FlowFinalNodePresentation object) {
        return null;
    }

    public T caseForkNodePresentation(ForkNodePresentation object) {
        return null;
    }

    public T caseForkPresentation(ForkPresentation object) {
        return null;
    }

    public T caseFramePresentation(FramePresentation object) {
        return null;
    }

    public T caseGeneralizationGroupPresentation(GeneralizationGroupPresentation object) {
        return null;
    }

    public T caseGeneralizationPresentation(GeneralizationPresentation object) {
        return null;
    }

    public T caseImagePresentation(ImagePresentation object) {
        return null;
    }

    public T caseIncludePresentation(IncludePresentation object) {
        return null;
    }

    public T caseInformationFlowPresentation(InformationFlowPresentation object) {
        return null;
    }

    public T caseInitialNodePresentation(InitialNodePresentation object) {
        return null;
    }

    public T caseInitialStatePresentation(InitialStatePresentation object) {
        return null;
    }

    public T caseInputPinPresentation(InputPinPresentation object) {
        return null;
    }

    /**
     * The parameter is named object in every case; only its declared type differs, matching the
     * branch that calls it.
     */
    public T caseInstanceSpecificationLinkPresentation(InstanceSpecificationLinkPresentation object) {
        return null;
    }

    public T caseInstanceSpecificationPresentation(InstanceSpecificationPresentation object) {
        return null;
    }

    public T caseInteractionUsePresentation(InteractionUsePresentation object) {
        return null;
    }

    public T caseJoinNodePresentation(JoinNodePresentation object) {
        return null;
    }

    public T caseJoinPresentation(JoinPresentation object) {
        return null;
    }

    public T caseJunctionPointPresentation(JunctionPointPresentation object) {
        return null;
    }

    public T caseLabelPresentation(LabelPresentation object) {
        return null;
    }

    public T caseLifelinePresentation(LifelinePresentation object) {
        return null;
    }

    /**
     * Objects of a class derived from LinePresentation reach this only if the cases of every class
     * between them and LinePresentation returned null.
     */
    public T caseLinePresentation(LinePresentation object) {
        return null;
    }

    public T caseMMTopicPresentation(MMTopicPresentation object) {
        return null;
    }

    public T caseMergeNodePresentation(MergeNodePresentation object) {
        return null;
    }

    public T caseModelPresentation(ModelPresentation object) {
        return null;
    }

    public T caseNoteAnchorPresentation(NoteAnchorPresentation object) {
        return null;
    }

    public T caseNotePresentation(NotePresentation object) {
        return null;
    }

    /**
     * An override may return null on purpose for some objects, for example those it chooses not to
     * handle. The walk then continues to the superclass's case as if this case were not
     * overridden.
     */
    public T caseObjectFlowPresentation(ObjectFlowPresentation object) {
        return null;
    }

    public T caseObjectNodePresentation(ObjectNodePresentation object) {
        return null;
    }

    public T caseObjectPresentation(ObjectPresentation object) {
        return null;
    }

    public T caseOutputPinPresentation(OutputPinPresentation object) {
        return null;
    }

    public T casePackagePresentation(PackagePresentation object) {
        return null;
    }

    public T casePartPresentation(PartPresentation object) {
        return null;
    }

    /**
     * For a presentation whose class is exactly PathPresentation, this is the first case doSwitch
     * tries, because the walk starts at the object's own class.
     */
    public T casePathPresentation(PathPresentation object) {
        return null;
    }

    public T casePinPresentation(PinPresentation object) {
        return null;
    }

    public T casePolyLinePresentation(PolyLinePresentation object) {
        return null;
    }

    public T casePortPresentation(PortPresentation object) {
        return null;
    }

    public T casePrimitiveTypePresentation(PrimitiveTypePresentation object) {
        return null;
    }

    public T casePseudoStatePresentation(PseudoStatePresentation object) {
        return null;
    }

    public T caseQualifierBoxPresentation(QualifierBoxPresentation object) {
        return null;
    }

    public T caseRealizationPresentation(RealizationPresentation object) {
        return null;
    }

    /**
     * An override that returns a value for every object makes all more general cases, and
     * defaultCase, unreachable for objects of this class and of its subclasses that lack their own
     * non-null case.
     */
    public T caseRectPresentation(RectPresentation object) {
        return null;
    }

    public T caseSendSignalActionPresentation(SendSignalActionPresentation object) {
        return null;
    }

    /**
     * Returning null here, as shown, keeps objects of this class flowing up to whatever superclass
     * case a subclass does handle.
     */
    public T caseSequenceDestructionPresentation(SequenceDestructionPresentation object) {
        return null;
    }

    public T caseSequenceMessageEndPresentation(SequenceMessageEndPresentation object) {
        return null;
    }

    public T caseSequenceMessagePresentation(SequenceMessagePresentation object) {
        return null;
    }

    public T caseShallowHistoryPresentation(ShallowHistoryPresentation object) {
        return null;
    }

    public T caseStateInvariantPresentation(StateInvariantPresentation object) {
        return null;
    }

    /**
     * Overriding caseStatePresentation alone also covers any class that extends StatePresentation
     * and has no branch of its own, since the walk reaches StatePresentation later in the chain.
     */
    public T caseStatePresentation(StatePresentation object) {
        return null;
    }

    /**
     * If SubmachineStatePresentation extends StatePresentation, an override here takes precedence
     * for its objects, and caseStatePresentation runs for them only when this returns null.
     */
    public T caseSubmachineStatePresentation(SubmachineStatePresentation object) {
        return null;
    }

    public T caseTemplateBindingPresentation(TemplateBindingPresentation object) {
        return null;
    }

    /**
     * A defaultCase override is not called for an object once any case in its chain returns
     * non-null, including this one.
     */
    public T caseTextPresentation(TextPresentation object) {
        return null;
    }

    public T caseTimeConstraintPresentation(TimeConstraintPresentation object) {
        return null;
    }

    public T caseTransitionPresentation(TransitionPresentation object) {
        return null;
    }

    public T caseUsagePresentation(UsagePresentation object) {
        return null;
    }

    /**
     * Last of the cases. Each case is paired with exactly one branch in the two-argument doSwitch,
     * and a case without a branch is never called by the switch.
     */
    public T caseUseCasePresentation(UseCasePresentation object) {
        return null;
    }
}
