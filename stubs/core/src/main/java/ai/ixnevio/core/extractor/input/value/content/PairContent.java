// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.value.Value;

/** A map entry. */
public class PairContent extends Content {
    private Value key;
    private Value value;

    private PairContent() {}

    public PairContent(Value key, Value value) { this.key = key; this.value = value; }

    public Value getKey() { return key; }
    public Value getValue() { return value; }

    @Override public Content copy() { return new PairContent(Contents.value(key), Contents.value(value)); }
    @Override Object[] state() { return new Object[]{key, value}; }
}
