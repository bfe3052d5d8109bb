package ai.ixnevio.common.telemetry.messenger;

/**
 * Logging API of the telemetry library: each line becomes a TelemetryData message.
 */
public interface TelemetryLogger {

  void info(String message);

  void warn(String message);

  void error(String message, Throwable throwable);
}
