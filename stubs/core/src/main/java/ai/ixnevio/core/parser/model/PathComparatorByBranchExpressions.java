// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import java.util.Comparator;

/** Orders paths by their number of branches, then by the branches' text, then by id. */
public final class PathComparatorByBranchExpressions implements Comparator<Path> {
    private static final PathComparatorByBranchExpressions INSTANCE = new PathComparatorByBranchExpressions();

    private PathComparatorByBranchExpressions() {}

    public static PathComparatorByBranchExpressions getInstance() { return INSTANCE; }

    @Override public int compare(Path a, Path b) {
        int c = Integer.compare(a.getBranches().size(), b.getBranches().size());
        if (c != 0) return c;
        c = text(a).compareTo(text(b));
        return c != 0 ? c : a.getId().compareTo(b.getId());
    }

    private static String text(Path p) {
        StringBuilder sb = new StringBuilder();
        for (BranchExpression b : p.getBranches()) sb.append(b.getExpression()).append('=').append(b.isEvaluatedAs()).append(';');
        return sb.toString();
    }
}
