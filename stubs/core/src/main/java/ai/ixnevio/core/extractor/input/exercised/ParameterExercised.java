// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.exercised;

import ai.ixnevio.core.extractor.input.value.Value;
import java.util.Objects;

/** A named argument of a call. */
public class ParameterExercised {
    private String name;
    private Value value;

    private ParameterExercised() {}

    public ParameterExercised(String name, Value value) { this.name = name; this.value = value; }

    public String getName() { return name; }
    public Value getValue() { return value; }

    public ParameterExercised copy() { return new ParameterExercised(name, value == null ? null : value.copy()); }

    @Override public boolean equals(Object o) {
        return o instanceof ParameterExercised && Objects.equals(name, ((ParameterExercised) o).name) && Objects.equals(value, ((ParameterExercised) o).value);
    }

    @Override public int hashCode() { return Objects.hashCode(name); }
}
