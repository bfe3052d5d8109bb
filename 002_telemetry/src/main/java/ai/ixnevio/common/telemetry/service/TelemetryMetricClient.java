/*
 * A single, eagerly made instance holds the current MessageWriter, and the static increment and
 * gauge methods all route through it. Swapping the writer with setMessageWriter therefore
 * redirects every later event. Each event becomes one message carrying the metric's name and
 * labels, a type of "counter" or "gauge", the value, and the current time.
 */
package ai.ixnevio.common.telemetry.service;

import ai.ixnevio.common.telemetry.metric.TelemetryMetric;
import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.persistance.MessageWriter;
import ai.ixnevio.common.telemetry.persistance.NoUpWriter;

/**
 * Turns counter and gauge events into TelemetryData messages. Until TelemetryService.init sets the
 * queue writer, events are dropped.
 */
public final class TelemetryMetricClient {

  private static final TelemetryMetricClient instance = new TelemetryMetricClient();

  private MessageWriter messageWriter = new NoUpWriter();

  private TelemetryMetricClient() {
  }

  public static TelemetryMetricClient getInstance() {
    return instance;
  }

  public void setMessageWriter(MessageWriter messageWriter) {
    this.messageWriter = messageWriter;
  }

  public static void increment(TelemetryMetric metric) {
    // With no count given, the counter moves by one.
    increment(metric, 1);
  }

  public static void increment(TelemetryMetric metric, int count) {
    instance.write(metric, "counter", count);
  }

  public static void gauge(TelemetryMetric metric, long value) {
    instance.write(metric, "gauge", value);
  }

  /**
   * Both int counts and long gauges widen to double for the message value, so a gauge above 2^53
   * can lose precision.
   */
  private void write(TelemetryMetric metric, String type, double value) {
    messageWriter.writeMessage(TelemetryData.newBuilder()
            .setType(type)
            .setName(metric.getName())
            .putAllLabel(metric.getLabels())
            .setValue(value)
            .setTimestamp(System.currentTimeMillis())
            .build());
  }
}
