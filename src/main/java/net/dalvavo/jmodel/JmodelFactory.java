package net.dalvavo.jmodel;

import net.dalvavo.jmodel.impl.FramePresentationImpl;

/**
 * Makes the diagrams and presentations.
 */
public class JmodelFactory {

    public static final JmodelFactory INSTANCE = new JmodelFactory();

    public UMLClassDiagram createUMLClassDiagram() {
        return new UMLClassDiagram();
    }

    public UMLSequenceDiagram createUMLSequenceDiagram() {
        return new UMLSequenceDiagram();
    }

    public UMLUseCaseDiagram createUMLUseCaseDiagram() {
        return new UMLUseCaseDiagram();
    }

    public UMLCommunicationDiagram createUMLCommunicationDiagram() {
        return new UMLCommunicationDiagram();
    }

    public AcceptEventActionPresentation createAcceptEventActionPresentation() {
        return new AcceptEventActionPresentation();
    }

    public AcceptTimeEventActionPresentation createAcceptTimeEventActionPresentation() {
        return new AcceptTimeEventActionPresentation();
    }

    public ActionPresentation createActionPresentation() {
        return new ActionPresentation();
    }

    public ActivityEdgePresentation createActivityEdgePresentation() {
        return new ActivityEdgePresentation();
    }

    public ActivityFinalNodePresentation createActivityFinalNodePresentation() {
        return new ActivityFinalNodePresentation();
    }

    public ActivityNodePresentation createActivityNodePresentation() {
        return new ActivityNodePresentation();
    }

    public ActivityParameterNodePresentation createActivityParameterNodePresentation() {
        return new ActivityParameterNodePresentation();
    }

    public ActivityPartitionPresentation createActivityPartitionPresentation() {
        return new ActivityPartitionPresentation();
    }

    public AssociationClassAnchorPresentation createAssociationClassAnchorPresentation() {
        return new AssociationClassAnchorPresentation();
    }

    public AssociationClassPresentation createAssociationClassPresentation() {
        return new AssociationClassPresentation();
    }

    public AssociationPathPresentation createAssociationPathPresentation() {
        return new AssociationPathPresentation();
    }

    public AssociationPresentation createAssociationPresentation() {
        return new AssociationPresentation();
    }

    public BinaryRelationPresentation createBinaryRelationPresentation() {
        return new BinaryRelationPresentation();
    }

    public CallBehaviorActionPresentation createCallBehaviorActionPresentation() {
        return new CallBehaviorActionPresentation();
    }

    public ChoicePresentation createChoicePresentation() {
        return new ChoicePresentation();
    }

    public ClassifierPresentation createClassifierPresentation() {
        return new ClassifierPresentation();
    }

    public CombinedFragmentPresentation createCombinedFragmentPresentation() {
        return new CombinedFragmentPresentation();
    }

    public CommunicationMessagePresentation createCommunicationMessagePresentation() {
        return new CommunicationMessagePresentation();
    }

    public CompositeJomtPresentation createCompositeJomtPresentation() {
        return new CompositeJomtPresentation();
    }

    public ConnectorPresentation createConnectorPresentation() {
        return new ConnectorPresentation();
    }

    public ContainmentGroupPresentation createContainmentGroupPresentation() {
        return new ContainmentGroupPresentation();
    }

    public ContainmentPresentation createContainmentPresentation() {
        return new ContainmentPresentation();
    }

    public ControlFlowPresentation createControlFlowPresentation() {
        return new ControlFlowPresentation();
    }

    public DataTypePresentation createDataTypePresentation() {
        return new DataTypePresentation();
    }

    public DecisionNodePresentation createDecisionNodePresentation() {
        return new DecisionNodePresentation();
    }

    public DeepHistoryPresentation createDeepHistoryPresentation() {
        return new DeepHistoryPresentation();
    }

    public DependencyPresentation createDependencyPresentation() {
        return new DependencyPresentation();
    }

    public DurationConstraintPresentation createDurationConstraintPresentation() {
        return new DurationConstraintPresentation();
    }

    public EntryPointPresentation createEntryPointPresentation() {
        return new EntryPointPresentation();
    }

    public EnumerationPresentation createEnumerationPresentation() {
        return new EnumerationPresentation();
    }

    public ExitPointPresentation createExitPointPresentation() {
        return new ExitPointPresentation();
    }

    public ExtendPresentation createExtendPresentation() {
        return new ExtendPresentation();
    }

    public FinalStatePresentation createFinalStatePresentation() {
        return new FinalStatePresentation();
    }

    public FlowFinalNodePresentation createFlowFinalNodePresentation() {
        return new FlowFinalNodePresentation();
    }

    public ForkNodePresentation createForkNodePresentation() {
        return new ForkNodePresentation();
    }

    public ForkPresentation createForkPresentation() {
        return new ForkPresentation();
    }

    public FramePresentation createFramePresentation() {
        return new FramePresentationImpl();
    }

    public GeneralizationGroupPresentation createGeneralizationGroupPresentation() {
        return new GeneralizationGroupPresentation();
    }

    public GeneralizationPresentation createGeneralizationPresentation() {
        return new GeneralizationPresentation();
    }

    public ImagePresentation createImagePresentation() {
        return new ImagePresentation();
    }

    public IncludePresentation createIncludePresentation() {
        return new IncludePresentation();
    }

    public InformationFlowPresentation createInformationFlowPresentation() {
        return new InformationFlowPresentation();
    }

    public InitialNodePresentation createInitialNodePresentation() {
        return new InitialNodePresentation();
    }

    public InitialStatePresentation createInitialStatePresentation() {
        return new InitialStatePresentation();
    }

    public InputPinPresentation createInputPinPresentation() {
        return new InputPinPresentation();
    }

    public InstanceSpecificationLinkPresentation createInstanceSpecificationLinkPresentation() {
        return new InstanceSpecificationLinkPresentation();
    }

    public InstanceSpecificationPresentation createInstanceSpecificationPresentation() {
        return new InstanceSpecificationPresentation();
    }

    public InteractionUsePresentation createInteractionUsePresentation() {
        return new InteractionUsePresentation();
    }

    public JoinNodePresentation createJoinNodePresentation() {
        return new JoinNodePresentation();
    }

    public JoinPresentation createJoinPresentation() {
        return new JoinPresentation();
    }

    public JunctionPointPresentation createJunctionPointPresentation() {
        return new JunctionPointPresentation();
    }

    public LabelPresentation createLabelPresentation() {
        return new LabelPresentation();
    }

    public LifelinePresentation createLifelinePresentation() {
        return new LifelinePresentation();
    }

    public LinePresentation createLinePresentation() {
        return new LinePresentation();
    }

    public MMTopicPresentation createMMTopicPresentation() {
        return new MMTopicPresentation();
    }

    public MergeNodePresentation createMergeNodePresentation() {
        return new MergeNodePresentation();
    }

    public ModelPresentation createModelPresentation() {
        return new ModelPresentation();
    }

    public NoteAnchorPresentation createNoteAnchorPresentation() {
        return new NoteAnchorPresentation();
    }

    public NotePresentation createNotePresentation() {
        return new NotePresentation();
    }

    public ObjectFlowPresentation createObjectFlowPresentation() {
        return new ObjectFlowPresentation();
    }

    public ObjectNodePresentation createObjectNodePresentation() {
        return new ObjectNodePresentation();
    }

    public ObjectPresentation createObjectPresentation() {
        return new ObjectPresentation();
    }

    public OutputPinPresentation createOutputPinPresentation() {
        return new OutputPinPresentation();
    }

    public PackagePresentation createPackagePresentation() {
        return new PackagePresentation();
    }

    public PartPresentation createPartPresentation() {
        return new PartPresentation();
    }

    public PathPresentation createPathPresentation() {
        return new PathPresentation();
    }

    public PinPresentation createPinPresentation() {
        return new PinPresentation();
    }

    public PolyLinePresentation createPolyLinePresentation() {
        return new PolyLinePresentation();
    }

    public PortPresentation createPortPresentation() {
        return new PortPresentation();
    }

    public PrimitiveTypePresentation createPrimitiveTypePresentation() {
        return new PrimitiveTypePresentation();
    }

    public PseudoStatePresentation createPseudoStatePresentation() {
        return new PseudoStatePresentation();
    }

    public QualifierBoxPresentation createQualifierBoxPresentation() {
        return new QualifierBoxPresentation();
    }

    public RealizationPresentation createRealizationPresentation() {
        return new RealizationPresentation();
    }

    public RectPresentation createRectPresentation() {
        return new RectPresentation();
    }

    public SendSignalActionPresentation createSendSignalActionPresentation() {
        return new SendSignalActionPresentation();
    }

    public SequenceDestructionPresentation createSequenceDestructionPresentation() {
        return new SequenceDestructionPresentation();
    }

    public SequenceMessageEndPresentation createSequenceMessageEndPresentation() {
        return new SequenceMessageEndPresentation();
    }

    public SequenceMessagePresentation createSequenceMessagePresentation() {
        return new SequenceMessagePresentation();
    }

    public ShallowHistoryPresentation createShallowHistoryPresentation() {
        return new ShallowHistoryPresentation();
    }

    public StateInvariantPresentation createStateInvariantPresentation() {
        return new StateInvariantPresentation();
    }

    public StatePresentation createStatePresentation() {
        return new StatePresentation();
    }

    public SubmachineStatePresentation createSubmachineStatePresentation() {
        return new SubmachineStatePresentation();
    }

    public TemplateBindingPresentation createTemplateBindingPresentation() {
        return new TemplateBindingPresentation();
    }

    public TextPresentation createTextPresentation() {
        return new TextPresentation();
    }

    public TimeConstraintPresentation createTimeConstraintPresentation() {
        return new TimeConstraintPresentation();
    }

    public TransitionPresentation createTransitionPresentation() {
        return new TransitionPresentation();
    }

    public UsagePresentation createUsagePresentation() {
        return new UsagePresentation();
    }

    public UseCasePresentation createUseCasePresentation() {
        return new UseCasePresentation();
    }
}
