// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value;

import ai.ixnevio.core.common.util.ClassUtil;
import ai.ixnevio.core.common.util.TypeUtil;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/** The kind of a value, which decides how it is built in a test. */
public enum IxnevioType {
    ANY, ARRAY, BASIC, COLLECTION, ENUM, EXCEPTION, INPUT_STREAM, INPUT_STREAM_VALUE, MOCK, NOT_NULL, NULL, OBJECT, OPTIONAL,
    PAIR, PRIVATE_INNER_CLASS, REAL, STATIC, STRING_BUILDER, THIS, UNKNOWN, VOID;

    /**
     * The kind of a value of a type, loading the class when the name alone doesn't tell; UNKNOWN when it can't be loaded.
     * (EXCEPTION is not a type's kind: it marks a value that is thrown.)
     */
    public static IxnevioType getIxnevioType(ClassLoader classLoader, String type) {
        if (type == null) return UNKNOWN;
        if (TypeUtil.VOID_RETURN.equals(type)) return VOID;
        if (TypeUtil.isArray(type)) return ARRAY;
        if (TypeUtil.isBasicType(type)) return BASIC;
        Class<?> c = ClassUtil.getClassOrNull(type, classLoader);
        if (c == null) return UNKNOWN;
        if (c.isEnum()) return ENUM;
        if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) return COLLECTION;
        if (c == Optional.class) return OPTIONAL;
        if (InputStream.class.isAssignableFrom(c)) return INPUT_STREAM;
        if (c == StringBuilder.class) return STRING_BUILDER;
        return OBJECT;
    }
}
