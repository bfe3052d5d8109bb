// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import java.util.List;

/** A method or constructor as the model shows it: its parameters with suggested values. */
public class MethodCallInfo {
    private final String name;
    private final String signature;
    private final String presentableSignature;
    private final List<ParameterExercised> parameters;
    private final String returnType;
    private final String genericReturnType;

    public MethodCallInfo(String name, String signature, String presentableSignature, List<ParameterExercised> parameters,
                          String returnType, String genericReturnType) {
        this.name = name;
        this.signature = signature;
        this.presentableSignature = presentableSignature;
        this.parameters = parameters;
        this.returnType = returnType;
        this.genericReturnType = genericReturnType;
    }

    public String getName() { return name; }
    public String getSignature() { return signature; }
    public String getPresentableSignature() { return presentableSignature; }
    public List<ParameterExercised> getParameters() { return parameters; }
    public String getReturnType() { return returnType; }
    public String getGenericReturnType() { return genericReturnType; }
}
