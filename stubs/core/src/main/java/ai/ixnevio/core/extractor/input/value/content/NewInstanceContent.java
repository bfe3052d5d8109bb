// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import java.util.List;

/** new target(parameters...) */
public class NewInstanceContent extends Content {
    private String target;
    private List<ParameterExercised> parameters;

    private NewInstanceContent() {}

    public NewInstanceContent(String target, List<ParameterExercised> parameters) {
        this.target = target;
        this.parameters = Contents.parameters(parameters);
    }

    public String getTarget() { return target; }
    public List<ParameterExercised> getParameters() { return parameters; }

    @Override public Content copy() { return new NewInstanceContent(target, parameters); }
    @Override Object[] state() { return new Object[]{target, parameters}; }
}
