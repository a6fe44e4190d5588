package net.dalvavo.jmodel;

/**
 * A package drawn as a folder: a tab and a body.
 */
public class PackagePresentation extends LabelPresentation {
    private boolean shortNotation;

    /**
     * In short notation the name is in the tab and the body stays empty.
     */
    public boolean isShortNotation() {
        return shortNotation;
    }

    public void setShortNotation(boolean shortNotation) {
        boolean old = this.shortNotation;
        this.shortNotation = shortNotation;
        fireChange("shortNotation", old, shortNotation);
    }

    /**
     * The width of the tab: the name with 8 of padding in short notation, otherwise 40 % of the
     * package.
     */
    public double getTabWidth() {
        return shortNotation ? Math.min(getWidth(), getLabelWidth() + 8) : getWidth() * 0.4;
    }

    /**
     * The height of the tab: a line with 4 of padding in short notation, otherwise a third of
     * a line.
     */
    public double getTabHeight() {
        return shortNotation ? getLineHeight() + 4 : getLineHeight() / 3;
    }

    @Override
    public double getHeaderHeight() {
        return getTabHeight();
    }

    /**
     * How far the name is below the top of the body: 4 and the stereotypes.
     */
    public double getNameOffset() {
        return 4 + getStereotypeHeight();
    }
}
