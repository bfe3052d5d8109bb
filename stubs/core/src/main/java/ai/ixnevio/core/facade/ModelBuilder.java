// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import ai.ixnevio.core.common.util.ClassUtil;
import ai.ixnevio.core.common.util.TypeUtil;
import ai.ixnevio.core.enums.TestType;
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.extractor.input.parameter.InputParameter;
import ai.ixnevio.core.extractor.input.parameter.InputParameterType;
import ai.ixnevio.core.extractor.input.parameter.MethodInfo;
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters;
import ai.ixnevio.core.extractor.input.value.IxnevioType;
import ai.ixnevio.core.extractor.input.value.Value;
import ai.ixnevio.core.extractor.input.value.content.*;
import ai.ixnevio.core.parser.asm.ClassInformation;
import ai.ixnevio.core.parser.asm.instruction.util.UuidGenerator;
import ai.ixnevio.core.parser.asm.util.IxnevioCantFindClassException;
import ai.ixnevio.core.parser.asm.util.SignatureUtil;
import ai.ixnevio.core.parser.model.*;
import ai.ixnevio.core.parser.source.ExpressionRange;
import ai.ixnevio.core.parser.source.MethodSource;
import ai.ixnevio.core.settings.IxnevioSettingsProvider;
import ai.ixnevio.core.settings.WeightConfig;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.function.BooleanSupplier;

/**
 * Builds a class model from the class file and the loaded class: one path per testable method (public, declared in the
 * class, not abstract), whose inputs are the object under test and the arguments with suggested values.
 */
final class ModelBuilder {
    /** A method or constructor read from the class file. */
    static final class Shape {
        final ClassFile.Method method;
        final String name;
        final String signature;
        final List<String> types = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final String returnType;

        Shape(ClassFile.Method m) {
            method = m;
            name = m.name;
            signature = m.name + m.descriptor;
            SignatureUtil.ArgumentsTypes raw = SignatureUtil.extractArgumentsTypes(null, m.descriptor, Map.of(), true);
            SignatureUtil.ArgumentsTypes generic = m.signature == null ? raw : SignatureUtil.extractArgumentsTypes(m.signature, null, Map.of(), false);
            if (generic.getArgumentTypes().size() != raw.getArgumentTypes().size()) generic = raw;
            types.addAll(generic.getArgumentTypes());
            returnType = generic.getReturnType() == null ? raw.getReturnType() : generic.getReturnType();
            int slot = m.is(ClassFile.STATIC) ? 0 : 1;
            for (int i = 0; i < raw.getArgumentTypes().size(); i++) {
                String local = m.localNames.get(slot);
                names.add(local != null ? local : "arg" + i);
                String t = raw.getArgumentTypes().get(i);
                slot += t.equals("long") || t.equals("double") ? 2 : 1;
            }
        }

        String presentable(String displayName) {
            StringJoiner params = new StringJoiner(", ", displayName + "(", ")");
            for (int i = 0; i < types.size(); i++) params.add(TypeUtil.extractTypeName(types.get(i)) + " " + names.get(i));
            return m("<init>") ? params.toString() : params + " : " + TypeUtil.extractTypeName(returnType);
        }

        boolean m(String n) { return name.equals(n); }
    }

    private final ClassLoader loader;

    ModelBuilder(ClassLoader loader) { this.loader = loader; }

    static Class<?> load(ClassLoader loader, String className) {
        Class<?> c = ClassUtil.getClassOrNull(className, loader);
        if (c == null || c.isPrimitive() || c.isArray()) throw new IxnevioCantFindClassException(className, null);
        return c;
    }

    static ClassFile classFile(ClassLoader loader, Class<?> type) {
        try {
            return EngineCaches.classFile(loader, type);
        } catch (IOException e) {
            throw new IxnevioCantFindClassException(type.getName(), e);
        }
    }

    static ClassInformation classInformation(ClassLoader loader, String className) {
        Class<?> c = load(loader, className);
        ClassFile cf = classFile(loader, c);
        String pkg = c.getPackageName();
        String outer = c.getName().substring(pkg.isEmpty() ? 0 : pkg.length() + 1).split("\\$")[0];
        return new ClassInformation(c.getName(), pkg.isEmpty() ? null : pkg, c.getSimpleName(), cf.sourceFile != null ? cf.sourceFile : outer + ".java");
    }

    /** The methods the engine analyzes, in class-file order. */
    static List<ClassFile.Method> testableMethods(ClassLoader loader, Class<?> type, ClassFile cf, TestType testType) {
        List<ClassFile.Method> out = new ArrayList<>();
        for (ClassFile.Method m : cf.methods) {
            if (m.name.startsWith("<") || !m.is(ClassFile.PUBLIC) || m.is(ClassFile.ABSTRACT) || m.is(ClassFile.SYNTHETIC) || m.is(ClassFile.BRIDGE)) continue;
            if (testType == TestType.INTEGRATION_TEST && SpringMapping.of(type, m) == null) continue;
            out.add(m);
        }
        return out;
    }

    ClassModel build(ClassInformation info, Map<String, String> savedConstructors, TestType testType, BooleanSupplier cancelled) {
        Class<?> type = load(loader, info.getCompleteName());
        ClassFile cf = classFile(loader, type);
        List<String> source = EngineCaches.sourceLines(info.getPackageName(), info.getSourceFile());

        List<Shape> builders = new ArrayList<>();
        List<MethodCallInfo> constructors = new ArrayList<>();
        boolean concrete = !type.isInterface() && !Modifier.isAbstract(type.getModifiers());
        for (ClassFile.Method m : cf.methods) {
            boolean ctor = m.name.equals("<init>") && concrete;
            boolean factory = m.is(ClassFile.STATIC) && !m.name.startsWith("<") && m.descriptor.endsWith(")L" + type.getName().replace('.', '/') + ";");
            if (!m.is(ClassFile.PUBLIC) || m.is(ClassFile.SYNTHETIC) || !(ctor || factory)) continue;
            Shape s = new Shape(m);
            builders.add(s);
            constructors.add(new MethodCallInfo(m.name, s.signature, s.presentable(ctor ? type.getSimpleName() : m.name),
                parameters(s, new HashMap<>()), ctor ? "void" : type.getName(), ctor ? "void" : type.getName()));
        }

        List<MethodWithPaths> methods = new ArrayList<>();
        Set<String> testNames = new HashSet<>();
        for (ClassFile.Method m : testableMethods(loader, type, cf, testType)) {
            if (cancelled.getAsBoolean()) throw new java.util.concurrent.CancellationException("Model creation cancelled");
            Shape s = new Shape(m);
            boolean isStatic = m.is(ClassFile.STATIC);
            ExpressionRange range = range(m, source, m.name);
            int lines = range.getEnd().getLine() - range.getBegin().getLine() + 1;
            Complexity complexity = complexity(lines);
            List<TryCatchBlock> blocks = new ArrayList<>();
            for (int i = 0; i < m.handlers.size(); i++) blocks.add(new TryCatchBlock(i, List.of(m.handlers.get(i))));
            String fingerprint = m.fingerprint();
            MethodInfo methodInfo = new MethodInfo(m.name, s.signature, s.types, s.returnType, fingerprint, blocks);
            MethodCallInfo callInfo = new MethodCallInfo(m.name, s.signature, s.presentable(m.name), parameters(s, new HashMap<>()),
                ClassUtil.extractClassAndGeneric(s.returnType).getLeft(), s.returnType);

            String pathId = ClassFile.hash(type.getName(), s.signature.getBytes(java.nio.charset.StandardCharsets.UTF_8)).substring(0, 8) + "-1";
            String testName = uniqueName("test" + Character.toUpperCase(m.name.charAt(0)) + m.name.substring(1), testNames);

            Map<String, Integer> counts = new HashMap<>();
            List<InputParameter> inputs = new ArrayList<>();
            String constructorSignature = null;
            if (!isStatic) {
                String chosen = savedConstructors == null ? null : savedConstructors.get(pathId);
                Shape builder = choose(builders, chosen);
                constructorSignature = builder == null ? null : builder.signature;
                inputs.add(new InputParameter(decapitalize(type.getSimpleName()), InputParameterType.CONSTRUCTOR,
                    target(type, builder, counts), inputs.size(), pathId + ":this"));
            }
            for (int i = 0; i < s.types.size(); i++) {
                inputs.add(new InputParameter(s.names.get(i), InputParameterType.INPUT, suggest(s.types.get(i), 0, counts), inputs.size(), pathId + ":arg" + i));
            }
            if (!"void".equals(s.returnType)) {
                Pair raw = new Pair(s.returnType);
                Value expected = new Value(IxnevioType.getIxnevioType(loader, raw.raw), null, raw.raw, raw.generic);
                expected.setUuid(UuidGenerator.generateUuid(counts, raw.raw, null));
                inputs.add(new InputParameter(null, InputParameterType.RESULT, expected, inputs.size(), pathId + ":result"));
            }
            PathInputParameters suggested = new PathInputParameters(pathId, "1", testName, false, constructorSignature, false, fingerprint,
                null, false, false, null, inputs, priority(complexity), false, false, false, false, false, pathId, null,
                List.of(), null, Prover.Z3, false);
            Path path = new Path(pathId, testName, List.of(), List.of(), suggested);
            methods.add(new MethodWithPaths(callInfo, isStatic, complexity, List.of(path), new MethodSource(range), methodInfo));
        }
        return new ClassModel(info, constructors, methods, ClassFile.hash(type.getName(), cf.bytes));
    }

    private static Shape choose(List<Shape> builders, String signature) {
        Shape best = null;
        for (Shape s : builders) if (s.signature.equals(signature)) return s;
        for (Shape s : builders) {
            if (!s.m("<init>")) continue;
            if (best == null || s.types.size() < best.types.size()) best = s;
        }
        return best != null ? best : builders.isEmpty() ? null : builders.get(0);
    }

    /** The object under test: built by the chosen constructor or factory, or a mock that runs the real methods. */
    private Value target(Class<?> type, Shape builder, Map<String, Integer> counts) {
        Value v;
        if (builder == null) v = new Value(IxnevioType.MOCK, null, type.getName(), null);
        else if (builder.m("<init>")) v = new Value(IxnevioType.OBJECT, new NewInstanceContent(type.getName(), parameters(builder, counts)), type.getName(), null);
        else v = new Value(IxnevioType.OBJECT, new StaticMethodReturnContent(type.getName(), builder.name, parameters(builder, counts)), type.getName(), null);
        v.setUuid(UuidGenerator.generateUuid(counts, type.getName(), null));
        return v;
    }

    private List<ParameterExercised> parameters(Shape s, Map<String, Integer> counts) {
        List<ParameterExercised> out = new ArrayList<>();
        for (int i = 0; i < s.types.size(); i++) out.add(new ParameterExercised(s.names.get(i), suggest(s.types.get(i), 1, counts)));
        return out;
    }

    /** A type with generics split into the class and its type arguments. */
    static final class Pair {
        final String raw;
        final String generic;

        Pair(String type) {
            org.apache.commons.lang3.tuple.Pair<String, String> p = ClassUtil.extractClassAndGeneric(type);
            raw = p.getLeft();
            generic = p.getRight();
        }
    }

    /** A suggested value for a type: 0, false, 'a', "", the first enum constant, empty containers, objects through a constructor, or null. */
    Value suggest(String type, int depth, Map<String, Integer> counts) {
        Pair t = new Pair(type);
        Value v = suggestValue(t.raw, t.generic, depth, counts);
        v.setUuid(UuidGenerator.generateUuid(counts, t.raw, null));
        return v;
    }

    private Value suggestValue(String raw, String generic, int depth, Map<String, Integer> counts) {
        IxnevioType kind = IxnevioType.getIxnevioType(loader, raw);
        Class<?> c = kind == IxnevioType.BASIC || kind == IxnevioType.ARRAY ? null : ClassUtil.getClassOrNull(raw, loader);
        switch (kind) {
            case BASIC: return new Value(kind, RegularContent.create(TypeUtil.defaultValue(raw)), raw, generic);
            case ENUM: {
                Object[] constants = c.getEnumConstants();
                return new Value(kind, constants.length == 0 ? null : RegularContent.create(((Enum<?>) constants[0]).name()), raw, generic);
            }
            case ARRAY: return new Value(kind, new ArrayContent(new TreeMap<>()), raw, generic);
            case OPTIONAL: return new Value(kind, new OptionalContent(), raw, generic);
            case STRING_BUILDER: return new Value(kind, new StringBuilderContent(List.of()), raw, generic);
            case INPUT_STREAM:
                if (c.isAssignableFrom(java.io.ByteArrayInputStream.class)) return new Value(kind, new InputStreamContent(List.of()), raw, generic);
                break;
            case COLLECTION: {
                String impl = concrete(c) && hasNoArgConstructor(c) ? raw : TypeUtil.getDefaultImplementation(raw);
                if (impl != null) return new Value(kind, new CollectionContent(impl, List.of(), List.of()), raw, generic);
                break;
            }
            default: break;
        }
        if (c != null && IxnevioSettingsProvider.getInstance().mustMock(raw) && !Modifier.isFinal(c.getModifiers()))
            return new Value(IxnevioType.MOCK, null, raw, generic);
        if (c != null && depth < 2 && concrete(c) && c != Object.class && kind == IxnevioType.OBJECT) {
            Constructor<?> best = null;
            try {
                for (Constructor<?> k : c.getConstructors()) if (best == null || k.getParameterCount() < best.getParameterCount()) best = k;
                if (best != null) {
                    List<ParameterExercised> params = new ArrayList<>();
                    java.lang.reflect.Type[] generics = best.getGenericParameterTypes();
                    Class<?>[] classes = best.getParameterTypes();
                    List<String> names = parameterNames(c, best);
                    for (int i = 0; i < classes.length; i++) {
                        String pt = generics.length == classes.length ? generics[i].getTypeName() : classes[i].getTypeName();
                        params.add(new ParameterExercised(names.get(i), suggest(pt, depth + 1, counts)));
                    }
                    return new Value(kind, new NewInstanceContent(c.getName(), params), raw, generic);
                }
            } catch (LinkageError | SecurityException e) {
                // a constructor whose types don't load can't be used
            }
        }
        return new Value(IxnevioType.NULL, null, raw, generic);
    }

    private static boolean concrete(Class<?> c) { return !c.isInterface() && !Modifier.isAbstract(c.getModifiers()) && Modifier.isPublic(c.getModifiers()); }

    private static boolean hasNoArgConstructor(Class<?> c) {
        try {
            return Modifier.isPublic(c.getConstructor().getModifiers());
        } catch (NoSuchMethodException | LinkageError e) {
            return false;
        }
    }

    /** Constructor parameter names from the class file's local variable table (kept as dependency metadata). */
    @SuppressWarnings("unchecked")
    private List<String> parameterNames(Class<?> c, Constructor<?> k) {
        String key = c.getName() + "#" + descriptor(k.getParameterTypes());
        List<String> names = (List<String>) EngineCaches.METADATA.computeIfAbsent(key, x -> {
            List<String> out = new ArrayList<>();
            try {
                for (ClassFile.Method m : ClassFile.read(c.getClassLoader() == null ? loader : c.getClassLoader(), c).methods)
                    if (m.name.equals("<init>") && m.descriptor.equals(descriptor(k.getParameterTypes()))) out.addAll(new Shape(m).names);
            } catch (IOException | RuntimeException e) {
                // no class file: the names stay generic
            }
            return out;
        });
        if (names.size() == k.getParameterCount()) return names;
        List<String> generic = new ArrayList<>();
        for (int i = 0; i < k.getParameterCount(); i++) generic.add(k.getParameters()[i].isNamePresent() ? k.getParameters()[i].getName() : "arg" + i);
        return generic;
    }

    private static String descriptor(Class<?>[] params) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : params) sb.append(descriptor(p));
        return sb.append(")V").toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray()) return "[" + descriptor(c.getComponentType());
        if (!c.isPrimitive()) return "L" + c.getName().replace('.', '/') + ";";
        return String.valueOf("IJSBFDZCV".charAt(List.of(int.class, long.class, short.class, byte.class, float.class, double.class,
            boolean.class, char.class, void.class).indexOf(c)));
    }

    /** Where the method is in its source: from the declaration line through its closing brace; from the line numbers without source. */
    static ExpressionRange range(ClassFile.Method m, List<String> source, String declaredName) {
        int first = m.lines.isEmpty() ? 1 : m.lines.first();
        int last = m.lines.isEmpty() ? 1 : m.lines.last();
        if (source == null || last > source.size()) return new ExpressionRange(new ExpressionRange.Position(first, 1), new ExpressionRange.Position(last, 1));
        int begin = first;
        for (int l = first; l >= Math.max(1, first - 20); l--) {
            if (source.get(l - 1).matches(".*\\b" + java.util.regex.Pattern.quote(declaredName) + "\\s*\\(.*")) { begin = l; break; }
        }
        int depth = 0, end = last, endColumn = source.get(last - 1).length();
        boolean opened = false;
        scan:
        for (int l = begin; l <= source.size(); l++) {
            String line = source.get(l - 1);
            boolean inString = false;
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                if (inString) { if (ch == '\\') i++; else if (ch == '"') inString = false; continue; }
                if (ch == '"') inString = true;
                else if (ch == '/' && i + 1 < line.length() && line.charAt(i + 1) == '/') break;
                else if (ch == '{') { depth++; opened = true; }
                else if (ch == '}' && --depth == 0 && opened) { end = l; endColumn = i + 1; break scan; }
            }
        }
        String text = source.get(begin - 1);
        int beginColumn = text.length() - text.stripLeading().length() + 1;
        return new ExpressionRange(new ExpressionRange.Position(begin, beginColumn), new ExpressionRange.Position(end, endColumn));
    }

    /** Lines of code against the thresholds of the settings (lines-of-code weights). */
    static Complexity complexity(int lines) {
        WeightConfig weights = IxnevioSettingsProvider.getInstance().getSettings().getWeightConfig();
        int low = weights == null ? 20 : weights.getLow();
        int mid = weights == null ? 50 : weights.getMid();
        return lines <= low ? Complexity.LOW : lines <= mid ? Complexity.MEDIUM : Complexity.HIGH;
    }

    static Priority priority(Complexity complexity) {
        return complexity == Complexity.HIGH ? Priority.HIGH : complexity == Complexity.MEDIUM ? Priority.MODERATE : Priority.LOW;
    }

    private static String uniqueName(String base, Set<String> used) {
        String name = base;
        for (int i = 2; !used.add(name); i++) name = base + i;
        return name;
    }

    private static String decapitalize(String s) { return s.isEmpty() ? "target" : Character.toLowerCase(s.charAt(0)) + s.substring(1); }
}
