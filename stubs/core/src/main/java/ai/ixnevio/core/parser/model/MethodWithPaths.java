// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import ai.ixnevio.core.extractor.input.parameter.MethodInfo;
import ai.ixnevio.core.parser.source.MethodSource;
import java.util.List;

/** A testable method and its paths. */
public class MethodWithPaths {
    private final MethodCallInfo info;
    private final boolean staticMethod;
    private final Complexity complexity;
    private final List<Path> paths;
    private final MethodSource range;
    private final MethodInfo methodInfo;

    public MethodWithPaths(MethodCallInfo info, boolean staticMethod, Complexity complexity, List<Path> paths, MethodSource range,
                           MethodInfo methodInfo) {
        this.info = info;
        this.staticMethod = staticMethod;
        this.complexity = complexity;
        this.paths = paths;
        this.range = range;
        this.methodInfo = methodInfo;
    }

    public MethodCallInfo getInfo() { return info; }
    public boolean isStaticMethod() { return staticMethod; }
    public Complexity getComplexity() { return complexity; }
    public List<Path> getPaths() { return paths; }
    public MethodSource getRange() { return range; }
    /** Engine-internal: the method as test inputs refer to it. */
    public MethodInfo getMethodInfo() { return methodInfo; }
}
