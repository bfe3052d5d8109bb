// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

/** A literal (number, boolean, char, string or enum constant name), kept as its text. */
public class RegularContent extends Content {
    private String value;

    private RegularContent() {}

    public static RegularContent create(Object value) {
        RegularContent c = new RegularContent();
        c.update(value);
        return c;
    }

    public void update(Object value) { this.value = value == null ? null : String.valueOf(value); }

    public String getValue() { return value; }

    @Override public Content copy() { return create(value); }
    @Override Object[] state() { return new Object[]{value}; }
    @Override public String toString() { return String.valueOf(value); }
}
