// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.source;

/** A stretch of source between two 1-based positions. */
public class ExpressionRange {
    /** A 1-based line and column. */
    public static class Position {
        private final int line;
        private final int column;

        public Position(int line, int column) { this.line = line; this.column = column; }

        public int getLine() { return line; }
        public int getColumn() { return column; }
    }

    private final Position begin;
    private final Position end;

    public ExpressionRange(Position begin, Position end) { this.begin = begin; this.end = end; }

    public Position getBegin() { return begin; }
    public Position getEnd() { return end; }
}
