/*
 * Every method builds a new diagram or presentation with its plain constructor. Relation kinds are
 * then passed to named, which gives them a name label of their own, and kinds with ends go to
 * withEnds, which also adds a label set for each of the two ends. All these labels come from
 * createLabelPresentation, so they all start with automatic sizing turned off.
 * createFramePresentation returns a FramePresentationImpl behind the FramePresentation type. The
 * class has no fields besides INSTANCE, so a call never depends on any earlier call.
 */
package net.dalvavo.jmodel;

import net.dalvavo.jmodel.impl.FramePresentationImpl;

/**
 * Makes the diagrams and presentations.
 */
public class JmodelFactory {

    /**
     * One shared factory for all callers; since it keeps no state, sharing it carries nothing from
     * one caller to the next.
     */
    public static final JmodelFactory INSTANCE = new JmodelFactory();

    /**
     * The diagrams get nothing added; each call returns a new empty diagram of its kind.
     */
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

    /**
     * An activity edge gets only its name label here, through named.
     */
    public ActivityEdgePresentation createActivityEdgePresentation() {
        return named(new ActivityEdgePresentation());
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

    /**
     * This is withEnds with multiplicities. It gets a name label plus a role and a multiplicity
     * label at each end. Qualifier boxes are added only when the object is also an
     * AssociationPresentation.
     */
    public AssociationPathPresentation createAssociationPathPresentation() {
        return withEnds(new AssociationPathPresentation(), true);
    }

    /**
     * An association gets the full set: one name label, then for end A and then end B a role
     * label, a multiplicity label and a qualifier box. That is five labels and two boxes.
     */
    public AssociationPresentation createAssociationPresentation() {
        return withEnds(new AssociationPresentation(), true);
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
        return named(new CommunicationMessagePresentation());
    }

    /**
     * A connector gets a name label and, at both ends, a role and a multiplicity label, like an
     * association path.
     */
    public ConnectorPresentation createConnectorPresentation() {
        return withEnds(new ConnectorPresentation(), true);
    }

    public ContainmentPresentation createContainmentPresentation() {
        return new ContainmentPresentation();
    }

    public ControlFlowPresentation createControlFlowPresentation() {
        return named(new ControlFlowPresentation());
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
        return named(new DependencyPresentation());
    }

    public DurationConstraintPresentation createDurationConstraintPresentation() {
        return named(new DurationConstraintPresentation());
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

    /**
     * The extend gets its name label, which shows «extend». Its related presentation stays null
     * until it is set.
     */
    public ExtendPresentation createExtendPresentation() {
        return named(new ExtendPresentation());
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

    /**
     * The frame is made as its implementation class. Callers see only the FramePresentation type
     * and must not construct the frame directly if they need that subclass.
     */
    public FramePresentation createFramePresentation() {
        return new FramePresentationImpl();
    }

    public GeneralizationGroupPresentation createGeneralizationGroupPresentation() {
        return new GeneralizationGroupPresentation();
    }

    public GeneralizationPresentation createGeneralizationPresentation() {
        return named(new GeneralizationPresentation());
    }

    public ImagePresentation createImagePresentation() {
        return new ImagePresentation();
    }

    public IncludePresentation createIncludePresentation() {
        return named(new IncludePresentation());
    }

    public InformationFlowPresentation createInformationFlowPresentation() {
        return named(new InformationFlowPresentation());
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

    /**
     * Multiplicities are off for a link between instances. So it gets a name label and exactly two
     * role labels, one per end, and no multiplicity labels or qualifier boxes.
     */
    public InstanceSpecificationLinkPresentation createInstanceSpecificationLinkPresentation() {
        return withEnds(new InstanceSpecificationLinkPresentation(), false);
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

    /**
     * A free label, of the size it is given until the program places it (it is auto-sized then).
     */
    public LabelPresentation createLabelPresentation() {
        LabelPresentation label = new LabelPresentation();
        // LabelPresentation starts with autoSize true. Turning it off here is what makes every
        // factory label keep the size it is given, unlike a bare new LabelPresentation.
        label.setAutoSize(false);
        return label;
    }

    /**
     * The lifeline starts with the LabelPresentation defaults, so its lifeline state is
     * LIFELINE_NORMAL and no creation message is set.
     */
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
        // Object flows, like the other relation kinds wrapped in named, get a fresh name label
        // that no other relation shares.
        return named(new ObjectFlowPresentation());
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

    public PolyLinePresentation createPolyLinePresentation() {
        return new PolyLinePresentation();
    }

    public PortPresentation createPortPresentation() {
        return new PortPresentation();
    }

    public PrimitiveTypePresentation createPrimitiveTypePresentation() {
        return new PrimitiveTypePresentation();
    }

    public QualifierBoxPresentation createQualifierBoxPresentation() {
        return new QualifierBoxPresentation();
    }

    public RealizationPresentation createRealizationPresentation() {
        return named(new RealizationPresentation());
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

    /**
     * A sequence message gets its name label only; its end presentations are made separately
     * through createSequenceMessageEndPresentation.
     */
    public SequenceMessagePresentation createSequenceMessagePresentation() {
        return named(new SequenceMessagePresentation());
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
        return named(new TemplateBindingPresentation());
    }

    public TextPresentation createTextPresentation() {
        return new TextPresentation();
    }

    public TimeConstraintPresentation createTimeConstraintPresentation() {
        return new TimeConstraintPresentation();
    }

    public TransitionPresentation createTransitionPresentation() {
        return named(new TransitionPresentation());
    }

    public UsagePresentation createUsagePresentation() {
        return named(new UsagePresentation());
    }

    public UseCasePresentation createUseCasePresentation() {
        return new UseCasePresentation();
    }

    /**
     * A relation with the name label that its view reads, so that a diagram file sets only what
     * it changes.
     */
    private <T extends Presentation> T named(T relation) {
        // Each call makes a new label, so two relations never share a name label. It returns the
        // same object it was given, which lets the create methods wrap the constructor call in one
        // expression.
        relation.setNameLabel(createLabelPresentation());
        return relation;
    }

    /**
     * A relation with ends: its name label and, at each end (end A first), a role label, a
     * multiplicity label where its view shows one, and a qualifier box for an association.
     */
    private <T extends PathPresentation> T withEnds(T relation, boolean multiplicities) {
        // The name label is set first, so it is in place before any end labels are added.
        named(relation);
        // The loop runs for end 0 (end A) and then end 1 (end B). Each end adds its role label,
        // then its multiplicity label, then its qualifier box. The first entry of each list
        // therefore belongs to end A and the second to end B.
        for (int end = 0; end < 2; end++) {
            relation.addRoleLabel(createLabelPresentation());
            // When the flag is false, as for instance links, the multiplicity list gets no entries
            // at all. The role labels are still added.
            if (multiplicities) {
                relation.addMultiplicityLabel(createLabelPresentation());
            }
            // T is bounded only by PathPresentation, so a runtime type check decides whether
            // qualifier boxes apply. The cast is needed because addQualifierBox belongs to
            // AssociationPresentation.
            if (relation instanceof AssociationPresentation) {
                ((AssociationPresentation) relation).addQualifierBox(createQualifierBoxPresentation());
            }
        }
        // The same relation is returned, now holding its name label and both ends' labels.
        return relation;
    }
}
