package ai.ixnevio.common.telemetry.exception;

/**
 * Thrown when the telemetry service is used before TelemetryService.init.
 */
public class TelemetryIntializatonException extends Exception {

  public TelemetryIntializatonException() {
    super("TelemetryService is not initialized");
  }
}
