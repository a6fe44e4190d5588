package net.dalvavo.jmodel;

/**
 * A topic of a mind map.
 */
public class MMTopicPresentation extends LabelPresentation {

    private boolean compact;

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        // Only the field is set; unlike the other presentations here, no change is fired.
        this.compact = compact;
    }
}
