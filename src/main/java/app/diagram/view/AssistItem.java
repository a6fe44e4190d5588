package app.diagram.view;

/**
 * One candidate of a content-assist popup: the name that goes into the text, the text that the
 * list shows, and the model object it stands for.
 */
public class AssistItem {

    private final String name;
    private final String displayText;
    private final Object value;

    public AssistItem(String name, String displayText, Object value) {
        this.name = name;
        this.displayText = displayText;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The display text is what shows, so a list using the default renderer shows it rather
        // than the name.
        return displayText;
    }
}
