package net.dalvavo.jmodel;

/**
 * Makes the diagrams and presentations.
 */
public class JmodelFactory {

    public static final JmodelFactory INSTANCE = new JmodelFactory();

    public UMLClassDiagram createUMLClassDiagram() {
        return new UMLClassDiagram();
    }

    public ClassifierPresentation createClassifierPresentation() {
        return new ClassifierPresentation();
    }

    public LabelPresentation createLabelPresentation() {
        return new LabelPresentation();
    }

    public FramePresentation createFramePresentation() {
        return new FramePresentation();
    }

    public InteractionUsePresentation createInteractionUsePresentation() {
        return new InteractionUsePresentation();
    }

    public LifelinePresentation createLifelinePresentation() {
        return new LifelinePresentation();
    }

    public SequenceMessageEndPresentation createSequenceMessageEndPresentation() {
        return new SequenceMessageEndPresentation();
    }

    public MMTopicPresentation createMMTopicPresentation() {
        return new MMTopicPresentation();
    }

    public ConnectorPresentation createConnectorPresentation() {
        return new ConnectorPresentation();
    }

    public ActivityNodePresentation createActivityNodePresentation() {
        return new ActivityNodePresentation();
    }
}
