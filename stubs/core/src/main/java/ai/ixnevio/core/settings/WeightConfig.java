// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

/** Thresholds (in lines of code) that split methods into low, moderate and high complexity. */
public abstract class WeightConfig {
    private int low;
    private int mid;

    protected WeightConfig(int low, int mid) { this.low = low; this.mid = mid; }

    public int getLow() { return low; }
    public int getMid() { return mid; }
}
