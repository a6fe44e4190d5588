package net.dalvavo.jmodel;

/**
 * Layout rules of node presentations.
 */
public final class NodeRules {

    private NodeRules() {
    }

    /**
     * A lifeline keeps its width, and wraps its name, when it was given a fixed width or does
     * not size itself to its text.
     */
    public static boolean hasFixedWidth(LifelinePresentation presentation) {
        // Either condition suffices: only an auto-sized lifeline without a fixed width grows to
        // its text.
        return presentation.isFixedWidth() || !presentation.isAutoSize();
    }
}
