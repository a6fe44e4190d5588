package app.diagram.view;

/**
 * A word found in an edited text: its start offset and the offset just past its end.
 */
public class WordMatch {

    /**
     * The end is exclusive: a word from 3 to 7 has four characters.
     */
    private final int start;
    private final int end;

    public WordMatch(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
