package common;

/**
 * Splits a list written in one string.
 */
public class StringSplitter {

    /**
     * The items of a list separated by white space; an empty or blank string gives none.
     */
    public static String[] split(String list) {
        // Trimmed first, or leading white space would give an empty first item.
        String trimmed = list.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }
}
