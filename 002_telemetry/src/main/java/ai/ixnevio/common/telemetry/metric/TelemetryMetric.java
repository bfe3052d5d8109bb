package ai.ixnevio.common.telemetry.metric;

import java.util.Map;

/**
 * What identifies a metric series: its name and labels.
 */
public interface TelemetryMetric {

  String getName();

  Map<String, String> getLabels();
}
