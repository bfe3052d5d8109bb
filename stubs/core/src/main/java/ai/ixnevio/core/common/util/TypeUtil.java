// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Type-name checks (names as in Java source: int, java.lang.String, java.util.List, int[]). */
public class TypeUtil {
    public static final String VOID_RETURN = "void";

    private static final Set<String> BASIC_OBJECTS = Set.of("java.lang.Integer", "java.lang.Long", "java.lang.Short",
        "java.lang.Byte", "java.lang.Float", "java.lang.Double", "java.lang.Boolean", "java.lang.Character", "java.lang.String");
    private static final Set<String> PRIMITIVES = Set.of("int", "long", "short", "byte", "float", "double", "boolean", "char");
    private static final Set<String> MAP_INTERFACES = Set.of("java.util.Map", "java.util.SortedMap", "java.util.NavigableMap",
        "java.util.concurrent.ConcurrentMap", "java.util.concurrent.ConcurrentNavigableMap");

    private final ClassLoader classLoader;

    public TypeUtil(ClassLoader classLoader) { this.classLoader = classLoader; }

    private static String raw(String type) {
        if (type == null) return "";
        int i = type.indexOf('<');
        return (i < 0 ? type : type.substring(0, i)).trim();
    }

    public static boolean isBasicObjectType(String type) { return BASIC_OBJECTS.contains(raw(type)); }
    public static boolean isBasicType(String type) { return PRIMITIVES.contains(raw(type)) || isBasicObjectType(type); }
    public static boolean isArray(String type) { return raw(type).endsWith("[]"); }
    public static boolean isInt(String type) { return is(type, "int", "Integer"); }
    public static boolean isLong(String type) { return is(type, "long", "Long"); }
    public static boolean isShort(String type) { return is(type, "short", "Short"); }
    public static boolean isByte(String type) { return is(type, "byte", "Byte"); }
    public static boolean isFloat(String type) { return is(type, "float", "Float"); }
    public static boolean isDouble(String type) { return is(type, "double", "Double"); }
    static boolean isBoolean(String type) { return is(type, "boolean", "Boolean"); }
    static boolean isChar(String type) { return is(type, "char", "Character"); }
    static boolean isString(String type) { return "java.lang.String".equals(raw(type)); }
    public static boolean isMapInterface(String type) { return MAP_INTERFACES.contains(raw(type)); }

    private static boolean is(String type, String primitive, String wrapper) {
        String r = raw(type);
        return r.equals(primitive) || r.equals("java.lang." + wrapper);
    }

    public boolean isCollection(String type) {
        Class<?> c = ClassUtil.getClassOrNull(raw(type), classLoader);
        return c != null && (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c));
    }

    public boolean isMapSubType(String type) {
        Class<?> c = ClassUtil.getClassOrNull(raw(type), classLoader);
        return c != null && Map.class.isAssignableFrom(c);
    }

    public boolean isEnum(String type) {
        Class<?> c = ClassUtil.getClassOrNull(raw(type), classLoader);
        return c != null && c.isEnum();
    }

    /** The text a user typed, as a value of the type; null when it is not one. */
    public Object cast(String text, String type) {
        if (text == null) return null;
        String t = text.trim();
        try {
            if (isInt(type)) return Integer.valueOf(t);
            if (isLong(type)) return Long.valueOf(t.endsWith("L") || t.endsWith("l") ? t.substring(0, t.length() - 1) : t);
            if (isShort(type)) return Short.valueOf(t);
            if (isByte(type)) return Byte.valueOf(t);
            if (isFloat(type)) return Float.valueOf(t);
            if (isDouble(type)) return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
        if (isBoolean(type)) return t.equalsIgnoreCase("true") ? Boolean.TRUE : t.equalsIgnoreCase("false") ? Boolean.FALSE : null;
        if (isChar(type)) return text.length() == 1 ? text.charAt(0) : null;
        if (isString(type)) return text;
        if (isEnum(type)) return new ClassUtil(classLoader).getEnumConstantNames(raw(type)).contains(t) ? t : null;
        return null;
    }

    /** The value a fresh parameter of this type starts with: numbers 0, false, 'a', "" and null for objects. */
    public static Object defaultValue(String type) {
        if (isInt(type)) return 0;
        if (isLong(type)) return 0L;
        if (isShort(type)) return (short) 0;
        if (isByte(type)) return (byte) 0;
        if (isFloat(type)) return 0f;
        if (isDouble(type)) return 0d;
        if (isBoolean(type)) return false;
        if (isChar(type)) return 'a';
        if (isString(type)) return "";
        return null;
    }

    /** Simple names, generics kept: java.util.List<java.lang.String> gives List<String>. */
    public static String extractTypeName(String type) {
        return type == null ? null : type.replaceAll("(?:[A-Za-z_][\\w]*\\.)+", "").replace('$', '.');
    }

    /** A concrete class for a collection or map interface; null for any other type. */
    public static String getDefaultImplementation(String type) {
        switch (raw(type)) {
            case "java.lang.Iterable": case "java.util.Collection": case "java.util.List": return "java.util.ArrayList";
            case "java.util.Set": return "java.util.HashSet";
            case "java.util.SortedSet": case "java.util.NavigableSet": return "java.util.TreeSet";
            case "java.util.Queue": case "java.util.Deque": return "java.util.ArrayDeque";
            case "java.util.Map": return "java.util.HashMap";
            case "java.util.SortedMap": case "java.util.NavigableMap": return "java.util.TreeMap";
            case "java.util.concurrent.ConcurrentMap": return "java.util.concurrent.ConcurrentHashMap";
            default: return null;
        }
    }
}
