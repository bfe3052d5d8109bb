// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A handler of a method's exception table: the exception classes it catches. */
public class TryCatchBlock {
    private Integer id;
    private List<String> catchExceptions = new ArrayList<>();

    private TryCatchBlock() {}

    public TryCatchBlock(Integer id, List<String> catchExceptions) { this.id = id; this.catchExceptions = new ArrayList<>(catchExceptions); }

    public Integer getId() { return id; }
    public List<String> getCatchExceptions() { return catchExceptions; }

    @Override public boolean equals(Object o) {
        return o instanceof TryCatchBlock && Objects.equals(id, ((TryCatchBlock) o).id) && Objects.equals(catchExceptions, ((TryCatchBlock) o).catchExceptions);
    }

    @Override public int hashCode() { return Objects.hashCode(id); }
}
