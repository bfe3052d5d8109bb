// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.reconciliator.review;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.parser.model.ClassModel;
import ai.ixnevio.core.parser.model.MethodWithPaths;
import ai.ixnevio.core.parser.model.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Compares a model with its reloaded version path by path: paths of new methods or new ids are NEW, paths that are
 * gone are OBSOLETE, and the paths of a method whose bytecode changed are UPDATED.
 */
public class SourceCodeChangeSummaryHandler {
    public SourceCodeChangeSummaryHandler() {}

    public SourceCodeReview handle(ClassModel oldModel, ClassModel newModel) {
        List<SourceCodeChangeSummary> out = new ArrayList<>();
        List<MethodWithPaths> oldMethods = oldModel == null ? List.of() : oldModel.getMethods();
        List<MethodWithPaths> newMethods = newModel == null ? List.of() : newModel.getMethods();
        for (MethodWithPaths n : newMethods) {
            MethodWithPaths o = find(oldMethods, n);
            boolean changed = o != null && !Objects.equals(o.getMethodInfo().getInstructionFingerprint(), n.getMethodInfo().getInstructionFingerprint());
            for (Path p : n.getPaths()) {
                Path old = o == null ? null : path(o, p.getId());
                if (old == null) out.add(summary(SourceCodeChangeSummaryType.NEW, n, p));
                else if (changed) out.add(summary(SourceCodeChangeSummaryType.UPDATED, n, p));
            }
            if (o != null) for (Path p : o.getPaths()) if (path(n, p.getId()) == null) out.add(summary(SourceCodeChangeSummaryType.OBSOLETE, o, p));
        }
        for (MethodWithPaths o : oldMethods) {
            if (find(newMethods, o) == null) for (Path p : o.getPaths()) out.add(summary(SourceCodeChangeSummaryType.OBSOLETE, o, p));
        }
        return new SourceCodeReview(out);
    }

    private static MethodWithPaths find(List<MethodWithPaths> methods, MethodWithPaths m) {
        for (MethodWithPaths x : methods) if (x.getInfo().getSignature().equals(m.getInfo().getSignature())) return x;
        return null;
    }

    private static Path path(MethodWithPaths m, String id) {
        for (Path p : m.getPaths()) if (p.getId().equals(id)) return p;
        return null;
    }

    private static SourceCodeChangeSummary summary(SourceCodeChangeSummaryType type, MethodWithPaths m, Path p) {
        List<String> types = new ArrayList<>();
        for (ParameterExercised pe : m.getInfo().getParameters()) types.add(ai.ixnevio.core.common.util.ClassUtil.typeToString(pe.getValue().getValueType(), pe.getValue().getGenericValueType()));
        return new SourceCodeChangeSummary(type, m.getInfo().getName(), "(" + String.join(", ", types) + ")", p.getTestName(), p.getBranches());
    }
}
