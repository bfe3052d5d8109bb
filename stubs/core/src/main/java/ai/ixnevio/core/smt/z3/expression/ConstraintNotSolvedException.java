// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.smt.z3.expression;

public class ConstraintNotSolvedException extends RuntimeException {
    public ConstraintNotSolvedException(String message) { super(message); }
}
