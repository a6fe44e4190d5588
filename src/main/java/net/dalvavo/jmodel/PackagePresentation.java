package net.dalvavo.jmodel;

/**
 * A package drawn as a folder: a tab and a body. The tab holds the name, and the body the
 * members; in short notation the tab is empty and the name is in the body.
 */
public class PackagePresentation extends LabelPresentation {
    private boolean shortNotation;

    /**
     * In short notation the tab is a fixed strip (holding a model's triangle only) and the name
     * is in the body.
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
     * The width of the tab that holds the name: 40 % of the package.
     */
    public double getTabWidth() {
        // For example, a package 100 wide has a tab 40 wide.
        return getWidth() * 0.4;
    }

    /**
     * The height of the tab that holds the name: the header (the stereotypes), the name's line
     * and 4 of padding above and below it.
     */
    public double getTabHeight() {
        // For example, a header of 12 and a line of 14 give 12 + 4 + 14 + 4 = 34.
        return getHeaderHeight() + getNameOffset() + getLineHeight() + 4;
    }

    /**
     * How far the name is below the header: 4.
     */
    public double getNameOffset() {
        // A constant; getTabHeight counts it as the padding above the name.
        return 4;
    }
}
