// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.asm.instruction.util;

import ai.ixnevio.core.common.util.ClassUtil;
import java.util.Map;

public final class UuidGenerator {
    private UuidGenerator() {}

    /**
     * A readable id for a new value of a type: the simple name in lower camel case plus a counter kept per type in
     * counts (string1, string2, ...), with an optional suffix.
     */
    public static String generateUuid(Map<String, Integer> counts, String type, String suffix) {
        String simple = ClassUtil.changeInnerClassMark(ClassUtil.extractClassName(type == null ? "value" : type)).replace("[]", "Array");
        simple = simple.substring(simple.lastIndexOf('.') + 1);
        String base = simple.isEmpty() ? "value" : Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
        String key = type == null ? "value" : type;
        int next = (counts.get(key) == null ? 0 : counts.get(key)) + 1;
        counts.put(key, next);
        return base + next + (suffix == null ? "" : suffix);
    }
}
