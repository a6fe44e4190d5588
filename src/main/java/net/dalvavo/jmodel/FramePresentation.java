package net.dalvavo.jmodel;

import java.awt.Font;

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
     * The width of the title in the bold font that the tab draws it in.
     */
    @Override
    public double getTitleWidth() {
        // A null title takes no width. The bold font is measured because that is what the tab
        // draws, and the plain width would not match it.
        return getTitle() == null ? 0
                : getFont().deriveFont(Font.BOLD).getStringBounds(getTitle(), RENDER_CONTEXT).getWidth();
    }

    /**
     * The frame is at least as wide as its name tab: the label and title with 20 on each side.
     */
    public double getMinWidth() {
        // For example, a label 60 wide and a title 30 wide give a minimum of 130.
        return getLabelWidth() + getTitleWidth() + 40;
    }
}
