/*
 * Shows a behavior classifier as a classifier node whose relation drop-down button uses its own
 * behavior-specific label key.
 */
package app.diagram.view;

import net.dalvavo.jmodel.ClassifierPresentation;

public class BehaviorClassifierView extends ClassifierNodeView {
    public BehaviorClassifierView(ClassifierPresentation classPresentation) {
        super(classPresentation);
    }

    @Override
    protected String getRelationLabelKey() {
        return "diagramview.button.behavior.drop_down_relation";
    }
}
