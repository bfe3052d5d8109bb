// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

public final class StringUtils {
    private StringUtils() {}

    /** The text cut to at most size characters, marked with "..." when cut. */
    public static String cut(String text, int size) {
        if (text == null || text.length() <= size) return text;
        return size <= 3 ? text.substring(0, size) : text.substring(0, size - 3) + "...";
    }
}
