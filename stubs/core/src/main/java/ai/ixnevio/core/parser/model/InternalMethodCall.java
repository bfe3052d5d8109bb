// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import ai.ixnevio.core.parser.source.ExpressionRange;

/** A call to a method of the same class that a path's branches depend on. */
public class InternalMethodCall {
    private final ExpressionRange range;

    public InternalMethodCall(ExpressionRange range) { this.range = range; }

    public ExpressionRange getRange() { return range; }
}
