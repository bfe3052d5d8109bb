// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import ai.ixnevio.core.extractor.input.value.Value;

/** One read of an input stream: the read method and what it returns. */
public class InputStreamContentValue extends Content {
    private String methodName;
    private Value value;

    private InputStreamContentValue() {}

    public InputStreamContentValue(String methodName, Value value) { this.methodName = methodName; this.value = Contents.value(value); }

    public String getMethodName() { return methodName; }
    public Value getValue() { return value; }

    @Override public Content copy() { return new InputStreamContentValue(methodName, value); }
    @Override Object[] state() { return new Object[]{methodName, value}; }
}
