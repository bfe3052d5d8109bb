// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.reconciliator.review;

import ai.ixnevio.core.parser.model.BranchExpression;
import java.util.List;

/** How one test path is affected by a change of the source. signature is the parameter list, e.g. (int, String). */
public class SourceCodeChangeSummary {
    private final SourceCodeChangeSummaryType scrType;
    private final String methodName;
    private final String signature;
    private final String testName;
    private final List<BranchExpression> branches;

    public SourceCodeChangeSummary(SourceCodeChangeSummaryType scrType, String methodName, String signature, String testName,
                                   List<BranchExpression> branches) {
        this.scrType = scrType;
        this.methodName = methodName;
        this.signature = signature;
        this.testName = testName;
        this.branches = branches;
    }

    public SourceCodeChangeSummaryType getScrType() { return scrType; }
    public String getMethodName() { return methodName; }
    public String getSignature() { return signature; }
    public String getTestName() { return testName; }
    public List<BranchExpression> getBranches() { return branches; }
}
