package net.dalvavo.golf.widget;

import app.diagram.view.ChildFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * The figures selected in a diagram component. Setting the selection deselects the figures that
 * leave it and selects the ones that join it.
 */
public class SelectionModel {

    private final List<ChildFigure> selection = new ArrayList<ChildFigure>();

    /**
     * A copy of the selected figures, in the order they were selected.
     */
    public List<ChildFigure> getSelection() {
        return new ArrayList<ChildFigure>(selection);
    }

    /**
     * Makes the figures the selection.
     */
    public void setSelection(List<? extends ChildFigure> figures) {
        // Only the figures that leave are deselected; those that stay get setSelected(true) again
        // below.
        for (ChildFigure figure : selection) {
            if (!figures.contains(figure)) {
                figure.setSelected(false);
            }
        }
        selection.clear();
        for (ChildFigure figure : figures) {
            // A figure given twice is kept once, in its first position.
            if (!selection.contains(figure)) {
                selection.add(figure);
                figure.setSelected(true);
            }
        }
    }
}
