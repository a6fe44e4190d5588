package net.dalvavo.jmodel;

/**
 * A model drawn as a package with a triangle in its tab.
 */
public class ModelPresentation extends PackagePresentation {
    private boolean compactTab;

    /**
     * A compact tab holds only the model triangle.
     */
    public boolean isCompactTab() {
        return compactTab;
    }

    public void setCompactTab(boolean compactTab) {
        boolean old = this.compactTab;
        this.compactTab = compactTab;
        fireChange("compactTab", old, compactTab);
    }
}
