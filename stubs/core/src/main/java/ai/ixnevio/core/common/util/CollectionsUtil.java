// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

import java.util.ArrayList;
import java.util.List;

public final class CollectionsUtil {
    private CollectionsUtil() {}

    /** A new list with the elements of both, first then second. */
    public static <T> List<T> joinLists(List<T> first, List<T> second) {
        List<T> out = new ArrayList<>();
        if (first != null) out.addAll(first);
        if (second != null) out.addAll(second);
        return out;
    }
}
