package app.diagram.view;

/**
 * Splits a label into the lines that it is written on.
 */
public class LabelSplitter {

    /**
     * \r\n is tried first so a Windows break counts once, not as two breaks around an empty line.
     */
    private static final String LINE_BREAK = "\r\n|\r|\n";

    /**
     * The lines of a label: one, possibly empty, when it has no line break; one empty line for
     * null.
     */
    public static String[] splitLines(String label) {
        if (label == null) {
            return new String[] {""};
        }
        // Limit -1 keeps trailing empty lines: "a\n" gives "a" and "".
        return label.split(LINE_BREAK, -1);
    }

    /**
     * The lines of a label written on several lines; none when it is on one line.
     */
    public static String[] split(String label) {
        String[] lines = splitLines(label);
        return lines.length < 2 ? new String[0] : lines;
    }
}
