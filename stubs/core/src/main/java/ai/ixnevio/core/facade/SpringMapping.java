// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** A Spring MVC request mapping of a controller method, read by reflection (Spring isn't on the engine's classpath). */
final class SpringMapping {
    private static final String PACKAGE = "org.springframework.web.bind.annotation.";

    /** How a method parameter reaches the request: PATH variable, request PARAM, request BODY, or not at all. */
    enum Binding { PATH, PARAM, BODY, NONE }

    final String httpMethod;
    final String path;
    final List<Binding> bindings = new ArrayList<>();
    final List<String> names = new ArrayList<>();

    private SpringMapping(String httpMethod, String path) { this.httpMethod = httpMethod; this.path = path; }

    /** The mapping of a method, or null when it has none. */
    static SpringMapping of(Class<?> controller, ClassFile.Method m) {
        Method method = find(controller, m);
        if (method == null) return null;
        String http = null;
        String path = "";
        for (Annotation a : method.getAnnotations()) {
            String type = a.annotationType().getName();
            if (!type.startsWith(PACKAGE) || !type.endsWith("Mapping")) continue;
            String simple = type.substring(PACKAGE.length(), type.length() - "Mapping".length());
            http = simple.equals("Request") ? requestMethod(a) : simple.toUpperCase();
            path = first(a);
        }
        if (http == null) return null;
        Annotation classMapping = null;
        for (Annotation a : controller.getAnnotations()) if (a.annotationType().getName().equals(PACKAGE + "RequestMapping")) classMapping = a;
        String prefix = classMapping == null ? "" : first(classMapping);
        SpringMapping mapping = new SpringMapping(http, join(prefix, path));
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Binding binding = Binding.NONE;
            String name = method.getParameters()[i].isNamePresent() ? method.getParameters()[i].getName() : null;
            for (Annotation a : annotations[i]) {
                String type = a.annotationType().getName();
                if (type.equals(PACKAGE + "PathVariable")) binding = Binding.PATH;
                else if (type.equals(PACKAGE + "RequestParam")) binding = Binding.PARAM;
                else if (type.equals(PACKAGE + "RequestBody")) binding = Binding.BODY;
                else continue;
                String declared = first(a, "value", "name");
                if (!declared.isEmpty()) name = declared;
            }
            mapping.bindings.add(binding);
            mapping.names.add(name);
        }
        return mapping;
    }

    private static Method find(Class<?> type, ClassFile.Method m) {
        try {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(m.name)) continue;
                StringBuilder d = new StringBuilder("(");
                for (Class<?> p : method.getParameterTypes()) d.append(p.descriptorString());
                if (d.append(')').append(method.getReturnType().descriptorString()).toString().equals(m.descriptor)) return method;
            }
        } catch (LinkageError e) {
            // methods whose types don't load have no usable mapping
        }
        return null;
    }

    private static String requestMethod(Annotation a) {
        try {
            Object[] methods = (Object[]) a.annotationType().getMethod("method").invoke(a);
            return methods.length == 0 ? "GET" : ((Enum<?>) methods[0]).name();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return "GET";
        }
    }

    private static String first(Annotation a, String... attributes) {
        for (String attribute : attributes.length == 0 ? new String[]{"value", "path"} : attributes) {
            try {
                Object v = a.annotationType().getMethod(attribute).invoke(a);
                if (v instanceof String[] && ((String[]) v).length > 0) return ((String[]) v)[0];
                if (v instanceof String && !((String) v).isEmpty()) return (String) v;
            } catch (ReflectiveOperationException e) {
                // attribute absent on this annotation
            }
        }
        return "";
    }

    private static String join(String prefix, String path) {
        String p = (prefix.startsWith("/") || prefix.isEmpty() ? prefix : "/" + prefix).replaceAll("/+$", "");
        String s = path.isEmpty() ? "" : path.startsWith("/") ? path : "/" + path;
        String joined = p + s;
        return joined.isEmpty() ? "/" : joined;
    }
}
