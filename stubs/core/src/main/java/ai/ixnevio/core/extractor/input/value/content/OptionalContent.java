// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.value.Value;

/** Optional.ofNullable(value); empty while it holds no value. */
public class OptionalContent extends Content {
    private Value value;

    public OptionalContent() {}

    public Value getValue() { return value; }

    public void update(Value value) { this.value = value; }

    @Override public Content copy() {
        OptionalContent c = new OptionalContent();
        c.value = Contents.value(value);
        return c;
    }

    @Override Object[] state() { return new Object[]{value}; }
}
