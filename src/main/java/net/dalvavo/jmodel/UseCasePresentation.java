package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.ExtensionPoint;
import org.eclipse.uml2.uml.UseCase;

/**
 * A use case drawn as an ellipse with its name and extension points.
 */
public class UseCasePresentation extends ClassifierPresentation {
    private boolean extensionPointsVisible = true;
    private boolean stereotypeOutside;
    private boolean wrapName = true;

    /**
     * Whether the extension points are listed.
     */
    public boolean isExtensionPointsVisible() {
        return extensionPointsVisible;
    }

    public void setExtensionPointsVisible(boolean extensionPointsVisible) {
        boolean old = this.extensionPointsVisible;
        this.extensionPointsVisible = extensionPointsVisible;
        fireChange("extensionPointsVisible", old, extensionPointsVisible);
    }

    /**
     * Whether the stereotypes are shown above the ellipse instead of inside it.
     */
    public boolean isStereotypeOutside() {
        return stereotypeOutside;
    }

    public void setStereotypeOutside(boolean stereotypeOutside) {
        boolean old = this.stereotypeOutside;
        this.stereotypeOutside = stereotypeOutside;
        fireChange("stereotypeOutside", old, stereotypeOutside);
    }

    /**
     * Whether the name wraps within the ellipse.
     */
    public boolean isWrapName() {
        return wrapName;
    }

    public void setWrapName(boolean wrapName) {
        boolean old = this.wrapName;
        this.wrapName = wrapName;
        fireChange("wrapName", old, wrapName);
    }

    private List<ExtensionPoint> extensionPoints() {
        // A model element that is not a use case gives a fresh empty list, so it has no extension
        // points.
        return getModelElement() instanceof UseCase ? ((UseCase) getModelElement()).getExtensionPoints()
                : new ArrayList<ExtensionPoint>();
    }

    /**
     * The height of the name: its lines, broken between words at the width of the text area
     * inside the ellipse (the width over the square root of 2) when the name wraps.
     */
    @Override
    public double getNameHeight() {
        // Without wrapping, or without a name, the height comes from the inherited measure.
        if (!wrapName || getName() == null) {
            return super.getNameHeight();
        }
        // This is the width of the text area inside the ellipse. For example, a width of 141 gives
        // room of about 100.
        double room = getWidth() / Math.sqrt(2);
        int lines = 0;
        // The limit -1 keeps trailing empty lines, so "a\n" counts as two lines.
        for (String line : getName().split("\r\n|\r|\n", -1)) {
            String current = "";
            lines++;
            for (String word : line.split(" ")) {
                String tried = current.isEmpty() ? word : current + " " + word;
                // The first word of a line never breaks. A word wider than the room on its own
                // still takes a single line and is not split.
                if (!current.isEmpty() && getTextWidth(tried) > room) {
                    lines++;
                    tried = word;
                }
                current = tried;
            }
        }
        return lines * getLineHeight();
    }

    public int getExtensionPointCount() {
        return extensionPoints().size();
    }

    /**
     * The names of the extension points.
     */
    public List<String> getExtensionPointNames() {
        List<String> names = new ArrayList<String>();
        for (ExtensionPoint point : extensionPoints()) {
            names.add(point.getName() == null ? "" : point.getName());
        }
        return names;
    }

    /**
     * The height of one extension point row.
     */
    public double getExtensionPointHeight() {
        return getLineHeight();
    }

    /**
     * The width of the widest extension point.
     */
    public double getExtensionPointWidth() {
        double width = 0;
        for (String label : getExtensionPointNames()) {
            width = Math.max(width, getTextWidth(label));
        }
        return width;
    }

    /**
     * The height of the extension point list, with its heading line; 0 when hidden or empty.
     */
    public double getExtensionPointsHeight() {
        if (!extensionPointsVisible || extensionPoints().isEmpty()) {
            return 0;
        }
        // One extra row is counted for the heading. For example, 3 points with a line height of 15
        // give 60.
        return (extensionPoints().size() + 1) * getExtensionPointHeight();
    }
}
