// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import ai.ixnevio.core.extractor.input.parameter.PathInputParameters;
import java.util.List;

/** One execution path through a method; testName is the name its test gets by default. */
public class Path {
    private final String id;
    private final String testName;
    private final List<BranchExpression> branches;
    private final List<InternalMethodCall> internalMethodsCallsRelatedToBranches;
    private final PathInputParameters suggestedInputParameters;

    public Path(String id, String testName, List<BranchExpression> branches, List<InternalMethodCall> internalMethodsCallsRelatedToBranches,
                PathInputParameters suggestedInputParameters) {
        this.id = id;
        this.testName = testName;
        this.branches = branches;
        this.internalMethodsCallsRelatedToBranches = internalMethodsCallsRelatedToBranches;
        this.suggestedInputParameters = suggestedInputParameters;
    }

    public String getId() { return id; }
    public String getTestName() { return testName; }
    public List<BranchExpression> getBranches() { return branches; }
    public List<InternalMethodCall> getInternalMethodsCallsRelatedToBranches() { return internalMethodsCallsRelatedToBranches; }
    /** Engine-internal: the inputs the engine suggests for this path (a fresh copy each call). */
    public PathInputParameters getSuggestedInputParameters() { return suggestedInputParameters.copy(); }
}
