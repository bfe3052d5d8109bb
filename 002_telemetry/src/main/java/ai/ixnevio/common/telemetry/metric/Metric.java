/*
 * An immutable metric identity made through its Builder: a name plus a label map fixed when build
 * is called.
 */
package ai.ixnevio.common.telemetry.metric;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Metric implements TelemetryMetric {

  private final String name;
  private final Map<String, String> labels;

  private Metric(String name, Map<String, String> labels) {
    this.name = name;
    // Map.copyOf takes an unmodifiable snapshot, so later label calls on the same builder don't
    // change a built metric. It throws on a null key or value, and its iteration order is
    // unspecified.
    this.labels = Map.copyOf(labels);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Map<String, String> getLabels() {
    return labels;
  }

  public static final class Builder {

    private String name;
    private final Map<String, String> labels = new LinkedHashMap<>();

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder label(String key, String value) {
      // A repeated key replaces the earlier value.
      labels.put(key, value);
      return this;
    }

    public TelemetryMetric build() {
      return new Metric(name, labels);
    }
  }
}
