// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.extractor.input.value.Value;
import java.util.ArrayList;
import java.util.List;

/** Deep-copy helpers shared by the content kinds. */
final class Contents {
    private Contents() {}

    static List<Value> values(List<Value> values) {
        List<Value> out = new ArrayList<>();
        if (values != null) for (Value v : values) out.add(v == null ? null : v.copy());
        return out;
    }

    static List<ParameterExercised> parameters(List<ParameterExercised> parameters) {
        List<ParameterExercised> out = new ArrayList<>();
        if (parameters != null) for (ParameterExercised p : parameters) out.add(p == null ? null : p.copy());
        return out;
    }

    static Value value(Value value) { return value == null ? null : value.copy(); }
}
