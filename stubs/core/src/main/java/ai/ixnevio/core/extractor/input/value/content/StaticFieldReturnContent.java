// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

/** target.fieldName for a static field. */
public class StaticFieldReturnContent extends Content {
    private String target;
    private String fieldName;

    private StaticFieldReturnContent() {}

    public StaticFieldReturnContent(String target, String fieldName) { this.target = target; this.fieldName = fieldName; }

    public String getTarget() { return target; }
    public String getFieldName() { return fieldName; }

    @Override public Content copy() { return new StaticFieldReturnContent(target, fieldName); }
    @Override Object[] state() { return new Object[]{target, fieldName}; }
}
