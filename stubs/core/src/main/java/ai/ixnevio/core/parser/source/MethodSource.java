// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.source;

/** Where a method is declared in its source file. */
public class MethodSource {
    private final ExpressionRange range;

    public MethodSource(ExpressionRange range) { this.range = range; }

    public ExpressionRange getRange() { return range; }
}
