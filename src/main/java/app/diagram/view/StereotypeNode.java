package app.diagram.view;

/**
 * The icon of a stereotype applied to an element, shown in the top-right corner of its node.
 */
public class StereotypeNode extends IconFigure {

    /**
     * The icon is handed straight to IconFigure.
     */
    public StereotypeNode(IconHandle icon) {
        super(icon);
    }
}
