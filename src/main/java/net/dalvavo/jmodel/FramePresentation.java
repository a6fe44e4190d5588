package net.dalvavo.jmodel;

/**
 * The frame around a diagram, with its name tab.
 */
public class FramePresentation extends LabelPresentation {
    /**
     * The header holds the label on one line.
     */
    @Override
    public double getHeaderHeight() {
        return getLabelHeight();
    }

    /**
     * The frame is at least as wide as its name tab: the label and title with 20 on each side.
     */
    public double getMinWidth() {
        return getLabelWidth() + getTitleWidth() + 40;
    }
}
