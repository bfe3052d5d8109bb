// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter.reconciliator;

import ai.ixnevio.core.extractor.input.parameter.MethodInfo;
import java.util.Collection;
import java.util.List;

/** What a reconciliation touched: methods whose saved tests must be regenerated, and paths new to known methods. */
public class ReconciliatorChanges {
    /** A path that appeared in a method that already had paths. */
    public static class AddedPath {
        private final MethodInfo methodInfo;
        private final String pathId;

        public AddedPath(MethodInfo methodInfo, String pathId) { this.methodInfo = methodInfo; this.pathId = pathId; }

        public MethodInfo getMethodInfo() { return methodInfo; }
        public String getPathId() { return pathId; }
    }

    private final Collection<MethodInfo> touchedMethods;
    private final List<AddedPath> addedPathsToAlreadyExistentMethods;

    public ReconciliatorChanges(Collection<MethodInfo> touchedMethods, List<AddedPath> addedPathsToAlreadyExistentMethods) {
        this.touchedMethods = touchedMethods;
        this.addedPathsToAlreadyExistentMethods = addedPathsToAlreadyExistentMethods;
    }

    public Collection<MethodInfo> getTouchedMethods() { return touchedMethods; }
    public List<AddedPath> getAddedPathsToAlreadyExistentMethods() { return addedPathsToAlreadyExistentMethods; }
}
