// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.settings;

public class LinesOfCodeWeightConfig extends WeightConfig {
    public LinesOfCodeWeightConfig(int low, int mid) { super(low, mid); }
}
