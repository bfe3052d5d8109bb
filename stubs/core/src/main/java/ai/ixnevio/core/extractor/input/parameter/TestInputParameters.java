// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

import ai.ixnevio.core.common.util.ClassUtil;
import ai.ixnevio.core.extractor.input.value.Value;
import ai.ixnevio.core.extractor.input.value.content.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The test inputs of a class, for the class model with the given fingerprint. */
public class TestInputParameters {
    /** How merge matches paths. */
    public enum MergeBy { ID }

    private String modelFingerprint;
    private List<MethodInputParameters> methods = new ArrayList<>();

    private TestInputParameters() {}

    public TestInputParameters(String modelFingerprint, List<MethodInputParameters> methods) {
        this.modelFingerprint = modelFingerprint;
        if (methods != null) this.methods.addAll(methods);
    }

    public String getModelFingerprint() { return modelFingerprint; }
    public List<MethodInputParameters> getMethods() { return methods; }

    /** A deep copy. */
    public TestInputParameters copy() {
        List<MethodInputParameters> out = new ArrayList<>();
        for (MethodInputParameters m : methods) out.add(m.copy());
        return new TestInputParameters(modelFingerprint, out);
    }

    /** A deep copy without truncated paths. */
    public TestInputParameters copyWithoutTruncated() {
        List<MethodInputParameters> out = new ArrayList<>();
        for (MethodInputParameters m : methods) {
            List<PathInputParameters> paths = new ArrayList<>();
            for (PathInputParameters p : m.getPaths()) if (!p.isTruncated()) paths.add(p.copy());
            out.add(new MethodInputParameters(m.getMethod(), paths));
        }
        return new TestInputParameters(modelFingerprint, out);
    }

    public TestInputParameters merge(TestInputParameters other) { return merge(other, MergeBy.ID); }

    /** These inputs with the other's paths laid over them, matched by method signature and path id. */
    public TestInputParameters merge(TestInputParameters other, MergeBy mergeBy) {
        List<MethodInputParameters> out = new ArrayList<>();
        for (MethodInputParameters m : methods) out.add(m.copy());
        if (other != null) {
            for (MethodInputParameters m : other.methods) {
                int i = indexOf(out, m.getMethod());
                if (i >= 0) out.set(i, out.get(i).merge(m, mergeBy)); else out.add(m.copy());
            }
        }
        return new TestInputParameters(modelFingerprint, out);
    }

    /** A copy in which every path that the reference doesn't hold (same method, same path id) is truncated. */
    public TestInputParameters truncate(TestInputParameters reference) {
        List<MethodInputParameters> out = new ArrayList<>();
        for (MethodInputParameters m : methods) {
            int r = reference == null ? -1 : indexOf(reference.methods, m.getMethod());
            List<PathInputParameters> paths = new ArrayList<>();
            for (PathInputParameters p : m.getPaths()) {
                boolean kept = r >= 0 && reference.methods.get(r).getPaths().stream().anyMatch(x -> Objects.equals(x.getPathId(), p.getPathId()));
                paths.add(kept || p.isTruncated() ? p.copy() : p.truncated());
            }
            out.add(new MethodInputParameters(m.getMethod(), paths));
        }
        return new TestInputParameters(modelFingerprint, out);
    }

    private static int indexOf(List<MethodInputParameters> methods, MethodInfo method) {
        for (int i = 0; i < methods.size(); i++) {
            MethodInfo m = methods.get(i).getMethod();
            if (m != null && method != null && Objects.equals(m.getSignature(), method.getSignature())) return i;
        }
        return -1;
    }

    /** Renames a class (qualified name) wherever a value uses it: after the class under test was renamed. */
    public void updateTypeName(String oldName, String newName) {
        for (MethodInputParameters m : methods)
            for (PathInputParameters p : m.getPaths())
                for (InputParameter ip : p.getInputParameters()) rename(ip.getValue(), oldName, newName);
    }

    private static void rename(Value v, String oldName, String newName) {
        if (v == null) return;
        String generic = v.getGenericValueType() == null ? null : replace(v.getGenericValueType(), oldName, newName);
        v.setValueType(null, ClassUtil.typeWithGenericsToString(replace(v.getValueType(), oldName, newName), generic));
        Content c = v.getContent();
        if (c instanceof NewInstanceContent) {
            NewInstanceContent n = (NewInstanceContent) c;
            v.setContent(new NewInstanceContent(replace(n.getTarget(), oldName, newName), n.getParameters()));
        } else if (c instanceof StaticMethodReturnContent) {
            StaticMethodReturnContent s = (StaticMethodReturnContent) c;
            v.setContent(new StaticMethodReturnContent(replace(s.getTarget(), oldName, newName), s.getMethod(), s.getParameters()));
        } else if (c instanceof MethodReturnContentFromNewInstance) {
            MethodReturnContentFromNewInstance s = (MethodReturnContentFromNewInstance) c;
            v.setContent(new MethodReturnContentFromNewInstance(replace(s.getTarget(), oldName, newName), s.getConstructorParameters(), s.getMethod(), s.getParameters()));
        } else if (c instanceof StaticFieldReturnContent) {
            StaticFieldReturnContent s = (StaticFieldReturnContent) c;
            v.setContent(new StaticFieldReturnContent(replace(s.getTarget(), oldName, newName), s.getFieldName()));
        }
        for (Value nested : v.getAllValues()) if (nested != v) rename(nested, oldName, newName);
    }

    private static String replace(String text, String oldName, String newName) {
        return text == null ? null : text.replaceAll("(?<![\\w.$])" + java.util.regex.Pattern.quote(oldName) + "(?![\\w$])", java.util.regex.Matcher.quoteReplacement(newName));
    }

    @Override public boolean equals(Object o) {
        return o instanceof TestInputParameters && Objects.equals(modelFingerprint, ((TestInputParameters) o).modelFingerprint)
            && Objects.equals(methods, ((TestInputParameters) o).methods);
    }

    @Override public int hashCode() { return Objects.hashCode(modelFingerprint); }
}
