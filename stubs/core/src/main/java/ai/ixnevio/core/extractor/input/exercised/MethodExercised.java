// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.exercised;

import ai.ixnevio.core.extractor.input.value.Value;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A call the method under test makes on a dependency: its arguments, what it returns and what it may throw. */
public class MethodExercised {
    private String signature;
    private String name;
    private List<ParameterExercised> parameters = new ArrayList<>();
    private Value returnValue;
    private List<String> throwsExceptions = new ArrayList<>();

    private MethodExercised() {}

    public String getSignature() { return signature; }
    public String getName() { return name; }
    public List<ParameterExercised> getParameters() { return parameters; }
    public Value getReturnValue() { return returnValue; }
    public List<String> getThrowsExceptions() { return throwsExceptions; }

    public MethodExercised copy() {
        MethodExercised m = new MethodExercised();
        m.signature = signature;
        m.name = name;
        for (ParameterExercised p : parameters) m.parameters.add(p.copy());
        m.returnValue = returnValue == null ? null : returnValue.copy();
        m.throwsExceptions = new ArrayList<>(throwsExceptions);
        return m;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof MethodExercised)) return false;
        MethodExercised m = (MethodExercised) o;
        return Objects.equals(signature, m.signature) && Objects.equals(name, m.name) && Objects.equals(parameters, m.parameters)
            && Objects.equals(returnValue, m.returnValue) && Objects.equals(throwsExceptions, m.throwsExceptions);
    }

    @Override public int hashCode() { return Objects.hashCode(signature); }
}
