// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.asm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads JVM method descriptors and generic signatures into Java type names. */
public final class SignatureUtil {
    private SignatureUtil() {}

    /** The argument and return types of a method. */
    public static final class ArgumentsTypes {
        private final List<String> argumentTypes;
        private final String returnType;

        ArgumentsTypes(List<String> argumentTypes, String returnType) { this.argumentTypes = argumentTypes; this.returnType = returnType; }

        public List<String> getArgumentTypes() { return argumentTypes; }
        public String getReturnType() { return returnType; }
    }

    /**
     * Types from the generic signature when given, else from the descriptor ((ILjava/lang/String;)V gives int and
     * java.lang.String). Type variables resolve through typeVariables (java.lang.Object when unknown); rawTypes drops type
     * arguments.
     */
    public static ArgumentsTypes extractArgumentsTypes(String genericSignature, String descriptor, Map<String, String> typeVariables,
                                                       boolean rawTypes) {
        String s = genericSignature != null ? genericSignature : descriptor;
        List<String> args = new ArrayList<>();
        if (s == null) return new ArgumentsTypes(args, null);
        int[] pos = {s.indexOf('(') + 1};
        if (pos[0] == 0) return new ArgumentsTypes(args, null);
        while (pos[0] < s.length() && s.charAt(pos[0]) != ')') args.add(type(s, pos, typeVariables, rawTypes));
        pos[0]++;
        String ret = pos[0] < s.length() ? type(s, pos, typeVariables, rawTypes) : null;
        return new ArgumentsTypes(args, ret);
    }

    /** Reads one type at pos[0] and moves past it. */
    private static String type(String s, int[] pos, Map<String, String> typeVariables, boolean rawTypes) {
        char c = s.charAt(pos[0]++);
        switch (c) {
            case 'B': return "byte";
            case 'C': return "char";
            case 'D': return "double";
            case 'F': return "float";
            case 'I': return "int";
            case 'J': return "long";
            case 'S': return "short";
            case 'Z': return "boolean";
            case 'V': return "void";
            case '[': return type(s, pos, typeVariables, rawTypes) + "[]";
            case '*': return "?";
            case '+': return "? extends " + type(s, pos, typeVariables, rawTypes);
            case '-': return "? super " + type(s, pos, typeVariables, rawTypes);
            case 'T': {
                int end = s.indexOf(';', pos[0]);
                String name = s.substring(pos[0], end);
                pos[0] = end + 1;
                return typeVariables != null && typeVariables.get(name) != null ? typeVariables.get(name) : "java.lang.Object";
            }
            case 'L': {
                StringBuilder name = new StringBuilder();
                while (true) {
                    char x = s.charAt(pos[0]++);
                    if (x == ';') break;
                    if (x == '<') {
                        List<String> targs = new ArrayList<>();
                        while (s.charAt(pos[0]) != '>') targs.add(type(s, pos, typeVariables, rawTypes));
                        pos[0]++;
                        if (!rawTypes) name.append('<').append(String.join(",", targs)).append('>');
                    } else name.append(x == '/' ? '.' : x);
                }
                return name.toString();
            }
            default: throw new IllegalArgumentException("Bad signature " + s + " at " + (pos[0] - 1));
        }
    }
}
