// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The test paths of one method. */
public class MethodInputParameters {
    private MethodInfo method;
    private List<PathInputParameters> paths = new ArrayList<>();

    private MethodInputParameters() {}

    public MethodInputParameters(MethodInfo method, List<PathInputParameters> paths) {
        this.method = method;
        if (paths != null) for (PathInputParameters p : paths) if (p != null) this.paths.add(p);
    }

    public MethodInfo getMethod() { return method; }
    public List<PathInputParameters> getPaths() { return paths; }

    /** A deep copy. */
    public MethodInputParameters copy() {
        List<PathInputParameters> copies = new ArrayList<>();
        for (PathInputParameters p : paths) copies.add(p.copy());
        return new MethodInputParameters(method, copies);
    }

    /** The same method with the given paths (null entries dropped). */
    public MethodInputParameters copyWith(List<PathInputParameters> paths) { return new MethodInputParameters(method, paths); }

    public MethodInputParameters createMethodInputParameters(PathInputParameters path) {
        List<PathInputParameters> one = new ArrayList<>();
        one.add(path);
        return copyWith(one);
    }

    /** Every path truncated. */
    public MethodInputParameters truncate() {
        List<PathInputParameters> out = new ArrayList<>();
        for (PathInputParameters p : paths) out.add(p.isTruncated() ? p.copy() : p.truncated());
        return new MethodInputParameters(method, out);
    }

    /** These paths, each replaced by the other's path with the same id; the other's new paths are appended. */
    public MethodInputParameters merge(MethodInputParameters other, TestInputParameters.MergeBy mergeBy) {
        List<PathInputParameters> out = new ArrayList<>();
        for (PathInputParameters p : paths) out.add(p.copy());
        if (other != null) {
            for (PathInputParameters p : other.paths) {
                int i = indexOf(out, p.getPathId());
                if (i >= 0) out.set(i, p.copy()); else out.add(p.copy());
            }
        }
        return new MethodInputParameters(other != null && other.method != null ? other.method : method, out);
    }

    private static int indexOf(List<PathInputParameters> paths, String pathId) {
        for (int i = 0; i < paths.size(); i++) if (Objects.equals(paths.get(i).getPathId(), pathId)) return i;
        return -1;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MethodInputParameters && Objects.equals(method, ((MethodInputParameters) o).method)
            && Objects.equals(paths, ((MethodInputParameters) o).paths);
    }

    @Override public int hashCode() { return Objects.hashCode(method); }
}
