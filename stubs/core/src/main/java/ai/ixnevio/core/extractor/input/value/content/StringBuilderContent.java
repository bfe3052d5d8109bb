// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.value.Value;
import java.util.List;

/** A StringBuilder holding the text of the given values. */
public class StringBuilderContent extends Content {
    private List<Value> initValues;

    private StringBuilderContent() {}

    public StringBuilderContent(List<Value> initValues) { this.initValues = Contents.values(initValues); }

    public List<Value> getInitValues() { return initValues; }

    @Override public Content copy() { return new StringBuilderContent(initValues); }
    @Override Object[] state() { return new Object[]{initValues}; }
}
