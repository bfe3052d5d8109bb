// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import ai.ixnevio.core.parser.source.ExpressionRange;

/** A condition on a path and the value it takes there. */
public class BranchExpression {
    private final String expression;
    private final boolean evaluatedAs;
    private final ExpressionRange range;

    public BranchExpression(String expression, boolean evaluatedAs, ExpressionRange range) {
        this.expression = expression;
        this.evaluatedAs = evaluatedAs;
        this.range = range;
    }

    public String getExpression() { return expression; }
    public boolean isEvaluatedAs() { return evaluatedAs; }
    public ExpressionRange getRange() { return range; }
}
