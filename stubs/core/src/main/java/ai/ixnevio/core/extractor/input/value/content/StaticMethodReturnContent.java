// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import java.util.List;

/** target.method(parameters...) for a static factory method. */
public class StaticMethodReturnContent extends Content {
    private String target;
    private String method;
    private List<ParameterExercised> parameters;

    private StaticMethodReturnContent() {}

    public StaticMethodReturnContent(String target, String method, List<ParameterExercised> parameters) {
        this.target = target;
        this.method = method;
        this.parameters = Contents.parameters(parameters);
    }

    public String getTarget() { return target; }
    public String getMethod() { return method; }
    public List<ParameterExercised> getParameters() { return parameters; }

    @Override public Content copy() { return new StaticMethodReturnContent(target, method, parameters); }
    @Override Object[] state() { return new Object[]{target, method, parameters}; }
}
