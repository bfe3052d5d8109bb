// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value.content;

import java.util.Arrays;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/** How a value is built. Subclasses compare by the state they list. */
public abstract class Content {
    public abstract Content copy();

    abstract Object[] state();

    public boolean instanceOf(KClass<?> type) { return JvmClassMappingKt.getJavaClass(type).isInstance(this); }

    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && Arrays.deepEquals(state(), ((Content) o).state()); }
    @Override public int hashCode() { return getClass().hashCode(); }
}
