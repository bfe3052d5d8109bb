// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.extractor.input.value.Value;
import java.util.List;

/** A collection (or map, whose elements are PAIR values) built by target(parameters...) and filled with values. */
public class CollectionContent extends Content {
    private String target;
    private List<ParameterExercised> parameters;
    private List<Value> values;

    private CollectionContent() {}

    public CollectionContent(List<Value> values) { this(null, List.of(), values); }

    public CollectionContent(String target, List<ParameterExercised> parameters, List<Value> values) {
        this.target = target;
        this.parameters = Contents.parameters(parameters);
        this.values = Contents.values(values);
    }

    public String getTarget() { return target; }
    public List<ParameterExercised> getParameters() { return parameters; }
    public List<Value> getValues() { return values; }

    @Override public Content copy() { return new CollectionContent(target, parameters, values); }
    @Override Object[] state() { return new Object[]{target, parameters, values}; }
}
