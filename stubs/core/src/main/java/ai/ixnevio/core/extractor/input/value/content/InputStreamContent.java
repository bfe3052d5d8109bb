// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.value.Value;
import java.util.List;

/** An input stream whose reads return the given values (each holding an InputStreamContentValue). */
public class InputStreamContent extends Content {
    private List<Value> values;

    private InputStreamContent() {}

    public InputStreamContent(List<Value> values) { this.values = Contents.values(values); }

    public List<Value> getValues() { return values; }

    @Override public Content copy() { return new InputStreamContent(values); }
    @Override Object[] state() { return new Object[]{values}; }
}
