package app.diagram.view;

/**
 * Finds the word that content assist completes in an edited text: the run of letters, digits
 * and underscores around the caret.
 */
public class ModelContext {

    /**
     * True when the caret touches a word.
     */
    public boolean hasMatchAt(String text, int dot) {
        return findMatchAt(text, dot) != null;
    }

    /**
     * The word around the caret; an empty match at the caret when it touches none.
     */
    public WordMatch findMatch(String text, int dot) {
        // The dot must lie between 0 and text.length(), or charAt throws. A caret at the very end
        // is allowed. For example, "foo.bar_1 x" with dot 6 gives start 4 and end 9, that is
        // "bar_1".
        int start = dot;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        int end = dot;
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return new WordMatch(start, end);
    }

    /**
     * The word around the caret, or null when the caret touches none.
     */
    public WordMatch findMatchAt(String text, int dot) {
        WordMatch match = findMatch(text, dot);
        // A match whose start equals its end touches no word, so it becomes null.
        return match.getStart() == match.getEnd() ? null : match;
    }

    /**
     * The whole word around the caret, or null when the caret touches none.
     */
    public String getMatchText(String text, int dot) {
        WordMatch match = findMatchAt(text, dot);
        return match == null ? null : text.substring(match.getStart(), match.getEnd());
    }

    /**
     * The part of the word around the caret that lies before it; empty when the caret touches no
     * word.
     */
    public String getPrefixAt(String text, int dot) {
        // With no word, the start equals dot and the prefix is "". For "foo.bar_1 x" at dot 6 it
        // is "ba".
        return text.substring(findMatch(text, dot).getStart(), dot);
    }

    protected boolean isWordChar(char c) {
        // Non-ASCII letters and digits count as word characters. A surrogate char does not, so
        // letters outside the BMP split words.
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
