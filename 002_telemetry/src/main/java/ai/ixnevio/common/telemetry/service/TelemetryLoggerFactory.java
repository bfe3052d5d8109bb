package ai.ixnevio.common.telemetry.service;

import ai.ixnevio.common.telemetry.messenger.TelemetryLogger;
import ai.ixnevio.common.telemetry.messenger.TelemetryLoggerImpl;
import ai.ixnevio.common.telemetry.persistance.MessageWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory to return {@link TelemetryLogger} instances.
 */
public final class TelemetryLoggerFactory {

  /**
   * Singleton of the same class.
   */
  private static TelemetryLoggerFactory instance = null;

  /**
   * Map with key as class name and value as telemetry instance of that class.
   */
  private final Map<String, TelemetryLogger> mapTelemetries =
      new HashMap<String, TelemetryLogger>();

  /**
   * Default constructor.
   */
  private TelemetryLoggerFactory() {
  }

  /**
   * Gets telemetries.
   *
   * @param aClass Class that will use the logger
   * @return Telemetry for that class
   */
  public static TelemetryLogger getTelemetry(final Class<?> aClass) {
    // Keyed by the fully qualified class name, so this returns the same logger as
    // getTelemetry(aClass.getName()).
    final String className = aClass.getName();
    return getTelemetry(className);
  }

  /**
   * Gets telemetry for the class name passed as parameter.
   *
   * @param className Class name
   * @return Instance of {@link TelemetryLogger}
   */
  public static synchronized TelemetryLogger getTelemetry(
      final String className) {

    // The singleton is created lazily here; the method is synchronized, so only one instance is
    // ever made.
    if (instance == null) {
      instance = new TelemetryLoggerFactory();
    }

    if (instance.mapTelemetries.get(className) != null) {
      return instance.mapTelemetries.get(className);
    }

    // The writer is fixed when the logger is created. Before TelemetryService.init, or with logs
    // disabled, it is a NoUpWriter until updateMessageWriter replaces it.
    final TelemetryLogger telemetryLogger = new TelemetryLoggerImpl(className,
        TelemetryService.getWriterForLogs());
    instance.mapTelemetries.put(className, telemetryLogger);
    return telemetryLogger;
  }

  /**
   * Only loggers that already exist are updated. Loggers created later get their writer from
   * TelemetryService.getWriterForLogs.
   */
  public static synchronized void updateMessageWriter(final MessageWriter messageWriter) {
    if (instance != null) {
      for (TelemetryLogger logger : instance.mapTelemetries.values()) {
        if (logger instanceof TelemetryLoggerImpl telemetryLogger) {
          telemetryLogger.setMessageWriter(messageWriter);
        }
      }
    }
  }
}
