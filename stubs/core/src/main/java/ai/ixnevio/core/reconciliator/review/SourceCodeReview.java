// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.reconciliator.review;

import java.util.List;

/** The result of comparing two models. */
public class SourceCodeReview {
    private final List<SourceCodeChangeSummary> sourceCodeReviewList;

    SourceCodeReview(List<SourceCodeChangeSummary> sourceCodeReviewList) { this.sourceCodeReviewList = sourceCodeReviewList; }

    public List<SourceCodeChangeSummary> getSourceCodeReviewList() { return sourceCodeReviewList; }
}
