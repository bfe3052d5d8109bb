// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Class-name helpers. A value's generic type is the text of its type arguments
 * (java.util.Map<java.lang.String,java.lang.Integer> has java.lang.String,java.lang.Integer).
 */
public class ClassUtil {
    private static final Map<String, Class<?>> PRIMITIVES = Map.of("int", int.class, "long", long.class, "short", short.class,
        "byte", byte.class, "float", float.class, "double", double.class, "boolean", boolean.class, "char", char.class, "void", void.class);

    private final ClassLoader classLoader;

    public ClassUtil(ClassLoader classLoader) { this.classLoader = classLoader; }

    public static String changeInnerClassMark(String type) { return type == null ? null : type.replace('$', '.'); }

    public static String removeArrayMark(String type) {
        if (type == null) return null;
        String t = type.trim();
        while (t.endsWith("[]")) t = t.substring(0, t.length() - 2).trim();
        return t;
    }

    /** (class, type arguments): java.util.List<java.lang.String> gives (java.util.List, java.lang.String). */
    public static Pair<String, String> extractClassAndGeneric(String type) {
        if (type == null) return null;
        int open = type.indexOf('<');
        int close = type.lastIndexOf('>');
        if (open < 0 || close < open) return Pair.of(type.trim(), null);
        String arrayMarks = type.substring(close + 1).trim();
        return Pair.of(type.substring(0, open).trim() + arrayMarks, type.substring(open + 1, close).trim());
    }

    /** The simple name of a class: java.util.List<java.lang.String> gives List. */
    public static String extractClassName(String type) {
        if (type == null) return "";
        String raw = extractClassAndGeneric(type).getLeft();
        return raw.substring(raw.lastIndexOf('.') + 1);
    }

    /** The package of a qualified class name; null for the default package. */
    public static String extractPackageName(String type) {
        if (type == null) return null;
        String raw = extractClassAndGeneric(type).getLeft();
        int i = raw.lastIndexOf('.');
        return i < 0 ? null : raw.substring(0, i);
    }

    /** Type arguments split at top level: "K,java.util.List<V>" gives [K, java.util.List<V>]. */
    public static List<String> extractFullGenerics(String generics) {
        List<String> out = new ArrayList<>();
        if (generics == null || generics.isBlank()) return out;
        int depth = 0, start = 0;
        for (int i = 0; i < generics.length(); i++) {
            char c = generics.charAt(i);
            if (c == '<') depth++;
            else if (c == '>') depth--;
            else if (c == ',' && depth == 0) {
                out.add(generics.substring(start, i).trim());
                start = i + 1;
            }
        }
        out.add(generics.substring(start).trim());
        return out;
    }

    /** Every class named in a type, wildcards and bounds left out: "? extends a.B<c.D>" gives [a.B, c.D]. */
    public static List<String> extractGenericsClasses(String type) {
        List<String> out = new ArrayList<>();
        if (type == null) return out;
        for (String token : type.split("[<>,\\s]+")) {
            if (!token.isEmpty() && !token.equals("?") && !token.equals("extends") && !token.equals("super")) out.add(token);
        }
        return out;
    }

    /** Simple names: (java.util.List, java.lang.String) gives List<String>. */
    public static String typeToString(String valueType, String genericValueType) {
        String full = typeWithGenericsToString(valueType, genericValueType);
        return full == null ? null : TypeUtil.extractTypeName(full);
    }

    /** Qualified names: (java.util.List, java.lang.String) gives java.util.List<java.lang.String>. */
    public static String typeWithGenericsToString(String valueType, String genericValueType) {
        if (valueType == null) return null;
        if (genericValueType == null || genericValueType.isBlank() || valueType.contains("<")) return changeInnerClassMark(valueType);
        Pair<String, String> raw = extractClassAndGeneric(valueType);
        String base = raw.getLeft();
        String arrays = "";
        while (base.endsWith("[]")) { arrays += "[]"; base = base.substring(0, base.length() - 2); }
        return changeInnerClassMark(base + "<" + genericValueType + ">" + arrays);
    }

    public static String fullTypeWithGenericsToString(String valueType, String genericValueType) {
        return typeWithGenericsToString(valueType, genericValueType);
    }

    /** Loads a class by its source-style name (primitives, arrays and inner classes included); null when it can't. */
    public static Class<?> getClassOrNull(String type, ClassLoader classLoader) {
        if (type == null || type.isBlank()) return null;
        String raw = extractClassAndGeneric(type.trim()).getLeft();
        int dims = 0;
        while (raw.endsWith("[]")) { dims++; raw = raw.substring(0, raw.length() - 2).trim(); }
        Class<?> c = PRIMITIVES.get(raw);
        if (c == null) c = load(raw, classLoader);
        if (c == null) return null;
        for (int i = 0; i < dims; i++) c = java.lang.reflect.Array.newInstance(c, 0).getClass();
        return c;
    }

    private static Class<?> load(String name, ClassLoader classLoader) {
        String candidate = name;
        while (true) {
            try {
                return Class.forName(candidate, false, classLoader);
            } catch (ClassNotFoundException | LinkageError e) {
                int dot = candidate.lastIndexOf('.');
                if (dot < 0) return null;
                candidate = candidate.substring(0, dot) + '$' + candidate.substring(dot + 1);
            }
        }
    }

    public List<String> getEnumConstantNames(String type) {
        List<String> out = new ArrayList<>();
        Class<?> c = getClassOrNull(type, classLoader);
        if (c != null && c.isEnum()) for (Object constant : c.getEnumConstants()) out.add(((Enum<?>) constant).name());
        return out;
    }

    /** Whether second is first or a subtype of it. Classes that don't load compare by name. */
    public boolean isSecondClassInheritsFromFirstOrSame(String first, String second) {
        if (first == null || second == null) return false;
        Class<?> a = getClassOrNull(first, classLoader);
        Class<?> b = getClassOrNull(second, classLoader);
        if (a == null || b == null) return removeGenerics(first).equals(removeGenerics(second));
        return a.isAssignableFrom(b);
    }

    private static String removeGenerics(String type) { return extractClassAndGeneric(type).getLeft(); }
}
