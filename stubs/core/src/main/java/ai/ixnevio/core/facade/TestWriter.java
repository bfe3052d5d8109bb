// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import ai.ixnevio.core.common.util.ClassUtil;
import ai.ixnevio.core.common.util.TestClassUtil;
import ai.ixnevio.core.common.util.TypeUtil;
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.extractor.input.parameter.*;
import ai.ixnevio.core.extractor.input.value.IxnevioType;
import ai.ixnevio.core.extractor.input.value.Value;
import ai.ixnevio.core.extractor.input.value.content.*;
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate;
import ai.ixnevio.core.parser.model.ClassModel;
import ai.ixnevio.core.parser.model.MethodWithPaths;
import ai.ixnevio.core.settings.AssertionLibrary;
import ai.ixnevio.core.settings.IxnevioSettingsProvider;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;

/**
 * Writes the source of a test class: one test per active path that builds the inputs from their values, calls the
 * method (or, for Spring MVC templates, performs its request through a standalone MockMvc) and asserts the expected
 * result when the path holds one. Types are written fully qualified; the plugin formats the result.
 */
final class TestWriter {
    /** A @Test method: group 1 is its name. */
    static final java.util.regex.Pattern TEST_METHOD = java.util.regex.Pattern.compile(
        "(?m)^[ \\t]*@(?:org\\.junit\\.(?:jupiter\\.api\\.)?)?Test\\b[^\\n]*\\n(?:[ \\t]*@[^\\n]*\\n)*[^\\n(]*?\\b(\\w+)\\s*\\(");

    private final ClassLoader loader;
    private final ClassModel model;
    private final UnitTestLibraryTemplate template;
    private final int javaVersion;
    private final boolean hamcrest;
    private final StringBuilder out = new StringBuilder();
    private List<String> statements;
    private Set<String> variables;
    private boolean todo;

    TestWriter(ClassLoader loader, ClassModel model, UnitTestLibraryTemplate template, int javaVersion) {
        this.loader = loader;
        this.model = model;
        this.template = template == null ? UnitTestLibraryTemplate.JUNIT_5 : template;
        this.javaVersion = javaVersion;
        this.hamcrest = IxnevioSettingsProvider.getInstance().getSettings().getAssertionLibrary() == AssertionLibrary.HAMCREST;
    }

    String write(TestInputParameters parameters, File testFile, TestInputParameters known) {
        String className = testFile != null && testFile.getName().endsWith(".java")
            ? testFile.getName().substring(0, testFile.getName().length() - 5)
            : ClassUtil.extractClassName(TestClassUtil.getTestClassFromTemplateSuffix(template, model.getFullClassName()));
        if (model.getPackageName() != null) out.append("package ").append(model.getPackageName()).append(";\n\n");
        out.append("import ").append(template.isJunit5() ? "org.junit.jupiter.api.Test" : "org.junit.Test").append(";\n\n");
        out.append("public class ").append(className).append(" {\n");
        Set<String> engineNames = new HashSet<>();
        for (TestInputParameters p : Arrays.asList(parameters, known)) {
            if (p != null) for (MethodInputParameters m : p.getMethods()) for (PathInputParameters path : m.getPaths()) engineNames.add(path.getTestPathName());
        }
        Set<String> written = new HashSet<>();
        if (parameters != null) {
            for (MethodInputParameters m : parameters.getMethods()) {
                MethodWithPaths method = model.getMethods().stream().filter(x -> x.getInfo().getSignature().equals(m.getMethod().getSignature())).findFirst().orElse(null);
                if (method == null) continue;
                for (PathInputParameters path : m.getPaths()) {
                    if (path.isTruncated() || path.isDisabled() || path.isDeleted() || path.isIgnoredBySystem()) continue;
                    String name = identifier(path.getTestPathName());
                    if (!written.add(name)) continue;
                    writeTest(name, method, m.getMethod(), path);
                }
            }
        }
        for (String userTest : userTests(testFile, engineNames, written)) out.append('\n').append(userTest).append('\n');
        return out.append("}\n").toString();
    }

    private void writeTest(String name, MethodWithPaths method, MethodInfo info, PathInputParameters path) {
        statements = new ArrayList<>();
        variables = new HashSet<>();
        todo = false;
        String receiver = null;
        List<String> arguments = new ArrayList<>();
        InputParameter result = path.findResultParameter();
        int argument = 0;
        for (InputParameter ip : path.getInputParameters()) {
            if (ip.getType() == InputParameterType.CONSTRUCTOR) {
                Value v = ip.getValue();
                String expr = v != null && v.getIxnevioType() == IxnevioType.MOCK
                    ? "org.mockito.Mockito.mock(" + source(v.getValueType()) + ".class, org.mockito.Mockito.CALLS_REAL_METHODS)"
                    : expression(v, true);
                receiver = declare(source(model.getFullClassName()), ip.getName() == null ? "target" : ip.getName(), expr);
            } else if (ip.getType() == InputParameterType.INPUT) {
                String type = argument < info.getParametersTypes().size() ? info.getParametersTypes().get(argument) : ip.getValue().getValueType();
                String variable = ip.getName() == null ? "arg" + argument : ip.getName();
                Value v = ip.getValue();
                arguments.add(v != null && v.getIxnevioType() == IxnevioType.COLLECTION && v.getContent() instanceof CollectionContent
                    ? collection(v, (CollectionContent) v.getContent(), variable) : declare(source(type), variable, expression(v, false)));
                argument++;
            }
        }
        if (method.isStaticMethod() || receiver == null) receiver = source(model.getFullClassName());
        Value expected = result == null || result.isIgnored() ? null : result.getValue();
        boolean expectsException = expected != null && expected.getIxnevioType() == IxnevioType.EXCEPTION;
        boolean assertsValue = expected != null && !expectsException && (expected.getContent() != null || expected.getIxnevioType() == IxnevioType.NULL);

        out.append('\n');
        if (expectsException && !template.isJunit5()) out.append("    @Test(expected = ").append(source(expected.getValueType())).append(".class)\n");
        else out.append("    @Test\n");
        out.append("    public void ").append(name).append("() throws Exception {\n");
        SpringMapping mapping = template.isSpringMvc() ? springMapping(info) : null;
        String call = receiver + "." + info.getName() + "(" + String.join(", ", arguments) + ")";
        if (mapping != null) {
            writeStatements();
            writeRequest(mapping, receiver, arguments, info.getParametersTypes(), assertsValue ? expected : null);
        } else if (expectsException && template.isJunit5()) {
            writeStatements();
            out.append("        org.junit.jupiter.api.Assertions.assertThrows(").append(source(expected.getValueType())).append(".class, () -> ").append(call).append(");\n");
        } else if (assertsValue) {
            String actual = declare(source(info.getReturnType()), "result", call);
            String wanted = declare(source(info.getReturnType()), "expected", expression(expected, false));
            writeStatements();
            if (hamcrest) out.append("        org.hamcrest.MatcherAssert.assertThat(").append(actual).append(", org.hamcrest.Matchers.equalTo(").append(wanted).append("));\n");
            else if (TypeUtil.isDouble(info.getReturnType()) || TypeUtil.isFloat(info.getReturnType()))
                out.append("        ").append(junitAssert()).append(".assertEquals(").append(wanted).append(", ").append(actual).append(", 0.0);\n");
            else out.append("        ").append(junitAssert()).append(".assertEquals(").append(wanted).append(", ").append(actual).append(");\n");
        } else {
            writeStatements();
            out.append("        ").append(call).append(";\n");
        }
        if (todo) out.append("        // TODO: some inputs could not be determined and were left null\n");
        out.append("    }\n");
    }

    private String junitAssert() { return template.isJunit5() ? "org.junit.jupiter.api.Assertions" : "org.junit.Assert"; }

    private void writeStatements() {
        for (String s : statements) out.append("        ").append(s).append('\n');
        statements.clear();
    }

    private SpringMapping springMapping(MethodInfo info) {
        try {
            Class<?> controller = ModelBuilder.load(loader, model.getFullClassName());
            ClassFile cf = ModelBuilder.classFile(loader, controller);
            for (ClassFile.Method m : cf.methods) if ((m.name + m.descriptor).equals(info.getSignature())) return SpringMapping.of(controller, m);
        } catch (RuntimeException e) {
            // the class no longer loads: the test calls the method directly
        }
        return null;
    }

    private void writeRequest(SpringMapping mapping, String controller, List<String> arguments, List<String> types, Value expected) {
        String http = mapping.httpMethod.toLowerCase(Locale.ROOT);
        if (!Set.of("get", "post", "put", "delete", "patch", "head", "options").contains(http)) http = "get";
        StringBuilder uriVariables = new StringBuilder();
        StringBuilder request = new StringBuilder();
        String path = mapping.path;
        for (int i = 0; i < arguments.size() && i < mapping.bindings.size(); i++) {
            String param = mapping.names.get(i) == null ? arguments.get(i) : mapping.names.get(i);
            switch (mapping.bindings.get(i)) {
                case PATH:
                    if (!path.contains("{" + param + "}")) path = path + "/{" + param + "}";
                    uriVariables.append(", ").append(arguments.get(i));
                    break;
                case PARAM:
                    request.append("\n                .param(").append(quote(param)).append(", String.valueOf(").append(arguments.get(i)).append("))");
                    break;
                case BODY:
                    request.append("\n                .contentType(org.springframework.http.MediaType.APPLICATION_JSON)")
                        .append("\n                .content(").append("java.lang.String".equals(types.get(i)) ? arguments.get(i)
                            : "new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(" + arguments.get(i) + ")").append(")");
                    break;
                default: break;
            }
        }
        out.append("        org.springframework.test.web.servlet.MockMvc mockMvc = org.springframework.test.web.servlet.setup.MockMvcBuilders.standaloneSetup(")
            .append(controller).append(").build();\n");
        out.append("        mockMvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.").append(http).append('(')
            .append(quote(path)).append(uriVariables).append(')').append(request).append(")\n");
        out.append("            .andExpect(org.springframework.test.web.servlet.result.MockMvcResultMatchers.status().is2xxSuccessful())");
        if (expected != null && expected.getIxnevioType() == IxnevioType.BASIC && expected.getContentValue() != null)
            out.append("\n            .andExpect(org.springframework.test.web.servlet.result.MockMvcResultMatchers.content().string(")
                .append(quote(String.valueOf(expected.getContentValue()))).append("))");
        out.append(";\n");
    }

    /** Declares a local variable with a unique name and returns the name. */
    private String declare(String type, String name, String expression) {
        String base = identifier(name);
        String unique = base;
        for (int i = 2; !variables.add(unique); i++) unique = base + i;
        statements.add(type + " " + unique + " = " + expression + ";");
        return unique;
    }

    /** Java source that builds the value; collections are built by statements before it. */
    private String expression(Value v, boolean typed) {
        if (v == null) return "null";
        String type = v.getValueType();
        Content c = v.getContent();
        switch (v.getIxnevioType() == null ? IxnevioType.UNKNOWN : v.getIxnevioType()) {
            case BASIC: return literal(type, v.getContentValue());
            case ENUM: return v.getContentValue() == null ? nullOf(type, typed) : source(type) + "." + v.getContentValue();
            case MOCK: return "org.mockito.Mockito.mock(" + source(ClassUtil.removeArrayMark(type)) + ".class)";
            case ARRAY: {
                StringJoiner elements = new StringJoiner(", ", "new " + source(ClassUtil.extractClassAndGeneric(type).getLeft()) + "{", "}");
                if (c instanceof ArrayContent) for (Value e : ((ArrayContent) c).getValues().values()) elements.add(expression(e, true));
                return c == null ? nullOf(type, typed) : elements.toString();
            }
            case COLLECTION: return c instanceof CollectionContent ? collection(v, (CollectionContent) c, ClassUtil.extractClassName(type).toLowerCase(Locale.ROOT)) : nullOf(type, typed);
            case OPTIONAL: {
                Value inner = c instanceof OptionalContent ? ((OptionalContent) c).getValue() : null;
                return c == null ? nullOf(type, typed) : inner == null ? "java.util.Optional.empty()" : "java.util.Optional.ofNullable(" + expression(inner, true) + ")";
            }
            case INPUT_STREAM: {
                if (!(c instanceof InputStreamContent)) return nullOf(type, typed);
                StringBuilder text = new StringBuilder();
                for (Value e : ((InputStreamContent) c).getValues()) text.append(e.toTextFormat());
                return "new java.io.ByteArrayInputStream(" + quote(text.toString()) + ".getBytes(java.nio.charset.StandardCharsets.UTF_8))";
            }
            case STRING_BUILDER: {
                if (!(c instanceof StringBuilderContent)) return nullOf(type, typed);
                StringBuilder text = new StringBuilder();
                for (Value e : ((StringBuilderContent) c).getInitValues()) text.append(e.toTextFormat());
                return "new java.lang.StringBuilder(" + quote(text.toString()) + ")";
            }
            case NULL: case VOID: return nullOf(type, typed);
            case UNKNOWN:
                todo = true;
                return nullOf(type, typed);
            default: break;
        }
        if (type != null && IxnevioSettingsProvider.getInstance().mustMock(ClassUtil.extractClassAndGeneric(type).getLeft()))
            return "org.mockito.Mockito.mock(" + source(ClassUtil.extractClassAndGeneric(type).getLeft()) + ".class)";
        if (c instanceof NewInstanceContent) {
            NewInstanceContent n = (NewInstanceContent) c;
            return "new " + source(n.getTarget()) + "(" + arguments(n.getParameters()) + ")";
        }
        if (c instanceof StaticMethodReturnContent) {
            StaticMethodReturnContent s = (StaticMethodReturnContent) c;
            return source(s.getTarget()) + "." + s.getMethod() + "(" + arguments(s.getParameters()) + ")";
        }
        if (c instanceof MethodReturnContentFromNewInstance) {
            MethodReturnContentFromNewInstance s = (MethodReturnContentFromNewInstance) c;
            return "new " + source(s.getTarget()) + "(" + arguments(s.getConstructorParameters()) + ")." + s.getMethod() + "(" + arguments(s.getParameters()) + ")";
        }
        if (c instanceof StaticFieldReturnContent) {
            StaticFieldReturnContent s = (StaticFieldReturnContent) c;
            return source(s.getTarget()) + "." + s.getFieldName();
        }
        if (v.getIxnevioType() == IxnevioType.NOT_NULL || v.getIxnevioType() == IxnevioType.ANY)
            return "org.mockito.Mockito.mock(" + source(ClassUtil.extractClassAndGeneric(type).getLeft()) + ".class)";
        return nullOf(type, typed);
    }

    private String arguments(List<ParameterExercised> parameters) {
        StringJoiner j = new StringJoiner(", ");
        if (parameters != null) for (ParameterExercised p : parameters) j.add(expression(p.getValue(), true));
        return j.toString();
    }

    /** A collection or map variable filled element by element (map elements are PAIR values). */
    private String collection(Value v, CollectionContent c, String variable) {
        String declared = source(ClassUtil.typeWithGenericsToString(v.getValueType(), v.getGenericValueType()));
        String impl = source(c.getTarget() == null ? Objects.requireNonNullElse(TypeUtil.getDefaultImplementation(v.getValueType()), v.getValueType()) : c.getTarget());
        String diamond = v.getGenericValueType() == null ? "" : javaVersion >= 7 || javaVersion <= 0 ? "<>" : "<" + source(v.getGenericValueType()) + ">";
        String name = declare(declared, variable,
            "new " + ClassUtil.extractClassAndGeneric(impl).getLeft() + diamond + "(" + arguments(c.getParameters()) + ")");
        for (Value e : c.getValues()) {
            if (e.getContent() instanceof PairContent) {
                PairContent p = (PairContent) e.getContent();
                statements.add(name + ".put(" + expression(p.getKey(), true) + ", " + expression(p.getValue(), true) + ");");
            } else statements.add(name + ".add(" + expression(e, true) + ");");
        }
        return name;
    }

    /** null (cast to the type where an overload may need it), or the default of a primitive. */
    private String nullOf(String type, boolean typed) {
        if (type != null && TypeUtil.isBasicType(type) && !TypeUtil.isBasicObjectType(type)) return literal(type, null);
        if (!typed || type == null) return "null";
        return "(" + source(ClassUtil.extractClassAndGeneric(type).getLeft()) + ") null";
    }

    /** A literal of a basic type from the content's text; the type's default when there is none. */
    static String literal(String type, Object content) {
        String text = content == null ? null : content.toString();
        if (TypeUtil.isBasicObjectType(type) && text == null) return "null";
        if (text == null) text = String.valueOf(TypeUtil.defaultValue(type));
        try {
            if (TypeUtil.isInt(type)) return String.valueOf(Integer.parseInt(text.trim()));
            if (TypeUtil.isLong(type)) return Long.parseLong(text.trim().replaceAll("[lL]$", "")) + "L";
            if (TypeUtil.isShort(type)) return "(short) " + Short.parseShort(text.trim());
            if (TypeUtil.isByte(type)) return "(byte) " + Byte.parseByte(text.trim());
            if (TypeUtil.isFloat(type)) return floating(Float.parseFloat(text.trim()), "Float", "f");
            if (TypeUtil.isDouble(type)) return floating(Double.parseDouble(text.trim()), "Double", "");
        } catch (NumberFormatException e) {
            return literal(type, null);
        }
        String raw = ClassUtil.extractClassAndGeneric(type).getLeft();
        if (raw.equals("boolean") || raw.equals("java.lang.Boolean")) return String.valueOf(Boolean.parseBoolean(text.trim()));
        if (raw.equals("char") || raw.equals("java.lang.Character")) return text.isEmpty() ? "'\\0'" : "'" + escape(text.substring(0, 1), '\'') + "'";
        return quote(text);
    }

    private static String floating(double d, String box, String suffix) {
        if (Double.isNaN(d)) return box + ".NaN";
        if (Double.isInfinite(d)) return box + (d > 0 ? ".POSITIVE_INFINITY" : ".NEGATIVE_INFINITY");
        return (box.equals("Float") ? String.valueOf((float) d) : String.valueOf(d)) + suffix;
    }

    static String quote(String text) { return text == null ? "null" : "\"" + escape(text, '"') + "\""; }

    private static String escape(String text, char quote) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (ch == quote || ch == '\\') sb.append('\\').append(ch);
            else if (ch == '\n') sb.append("\\n");
            else if (ch == '\r') sb.append("\\r");
            else if (ch == '\t') sb.append("\\t");
            else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    /** A type name as Java source: nested classes with dots, unresolved type variables as Object. */
    private static String source(String type) {
        if (type == null) return "java.lang.Object";
        return type.replace('$', '.');
    }

    static String identifier(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : (name == null ? "" : name).toCharArray()) sb.append(Character.isJavaIdentifierPart(ch) ? ch : '_');
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) sb.insert(0, '_');
        String s = sb.toString();
        return javax.lang.model.SourceVersion.isKeyword(s) ? s + "_" : s;
    }

    /** Tests in the existing file that the engine doesn't own (written by the user), kept as they are. */
    private static List<String> userTests(File testFile, Set<String> engineNames, Set<String> written) {
        List<String> kept = new ArrayList<>();
        if (testFile == null || !testFile.isFile()) return kept;
        String text;
        try {
            text = Files.readString(testFile.toPath());
        } catch (IOException e) {
            return kept;
        }
        java.util.regex.Matcher m = TEST_METHOD.matcher(text);
        while (m.find()) {
            String name = m.group(1);
            if (engineNames.contains(name) || written.contains(name)) continue;
            int close = closingBrace(text, text.indexOf('{', m.end()));
            if (close > 0) kept.add(text.substring(m.start(), close + 1));
        }
        return kept;
    }

    /** The index of the brace closing the one at open (strings, chars and comments skipped); -1 when there is none. */
    private static int closingBrace(String text, int open) {
        if (open < 0) return -1;
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"' || ch == '\'') {
                for (i++; i < text.length() && text.charAt(i) != ch; i++) if (text.charAt(i) == '\\') i++;
            } else if (ch == '/' && text.startsWith("//", i)) {
                i = text.indexOf('\n', i);
                if (i < 0) return -1;
            } else if (ch == '/' && text.startsWith("/*", i)) {
                i = text.indexOf("*/", i + 2) + 1;
                if (i <= 0) return -1;
            } else if (ch == '{') depth++;
            else if (ch == '}' && --depth == 0) return i;
        }
        return -1;
    }
}
