// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

/** Whether a path can be turned into a test. */
public final class Readiness {
    private final boolean ready;

    Readiness(boolean ready) { this.ready = ready; }

    public boolean isTrue() { return ready; }
    public boolean isFalse() { return !ready; }
}
