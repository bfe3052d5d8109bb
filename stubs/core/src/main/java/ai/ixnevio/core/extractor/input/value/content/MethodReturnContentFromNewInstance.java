// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import java.util.List;

/** new target(constructorParameters...).method(parameters...) */
public class MethodReturnContentFromNewInstance extends Content {
    private String target;
    private List<ParameterExercised> constructorParameters;
    private String method;
    private List<ParameterExercised> parameters;

    private MethodReturnContentFromNewInstance() {}

    public MethodReturnContentFromNewInstance(String target, List<ParameterExercised> constructorParameters, String method,
                                              List<ParameterExercised> parameters) {
        this.target = target;
        this.constructorParameters = Contents.parameters(constructorParameters);
        this.method = method;
        this.parameters = Contents.parameters(parameters);
    }

    public String getTarget() { return target; }
    public List<ParameterExercised> getConstructorParameters() { return constructorParameters; }
    public String getMethod() { return method; }
    public List<ParameterExercised> getParameters() { return parameters; }

    @Override public Content copy() { return new MethodReturnContentFromNewInstance(target, constructorParameters, method, parameters); }
    @Override Object[] state() { return new Object[]{target, constructorParameters, method, parameters}; }
}
