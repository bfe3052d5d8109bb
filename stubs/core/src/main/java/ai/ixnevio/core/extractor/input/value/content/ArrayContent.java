// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.value.Value;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Array elements by position. */
public class ArrayContent extends Content {
    private TreeMap<Integer, Value> values = new TreeMap<>();

    private ArrayContent() {}

    public ArrayContent(SortedMap<Integer, Value> values) {
        if (values != null) for (Map.Entry<Integer, Value> e : values.entrySet()) this.values.put(e.getKey(), Contents.value(e.getValue()));
    }

    public SortedMap<Integer, Value> getValues() { return values; }

    @Override public Content copy() { return new ArrayContent(values); }
    @Override Object[] state() { return new Object[]{values}; }
}
