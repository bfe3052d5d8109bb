/*
 * Holds a single process-wide service built by init from a TelemetryConfig, which creates a
 * message processor and a message writer for the configured path. init also passes the user id to
 * the processor and, for whichever of logs or metrics is enabled, hands the shared writer to the
 * logger factory and the metric client. startMessageProcessing starts the processor at most once,
 * and only when logs or metrics are enabled. Static calls made before init log at debug and do
 * nothing, and the writer getters then fall back to a new NoUpWriter.
 */
package ai.ixnevio.common.telemetry.service;

import ai.ixnevio.common.telemetry.exception.TelemetryIntializatonException;
import ai.ixnevio.common.telemetry.persistance.ChronicleQueueWriter;
import ai.ixnevio.common.telemetry.persistance.MessageWriter;
import ai.ixnevio.common.telemetry.persistance.NoUpWriter;
import ai.ixnevio.common.telemetry.process.MessageProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starting point for telemetry-java library. Class is responsible for
 * initialization and starting the background tasks for the telemetry.
 */
public final class TelemetryService {

  private static final Logger log = LoggerFactory.getLogger(
          TelemetryService.class);


  /**
   * Null until the first init call; getInstance throws TelemetryIntializatonException while it is
   * null.
   */
  private static TelemetryService instance;

  private final MessageProcessor messageProcessor;
  private final MessageWriter messageWriter;
  private final TelemetryConfig config;
  private final String pluginVersion;

  /**
   * Read and set only inside the synchronized startMessageProcessing, so messageProcessor.start
   * runs at most once per instance.
   */
  private boolean isProcessingMessages = false;


  private TelemetryService(TelemetryConfig telemetryConfig) {
    this.messageProcessor = new MessageProcessor(telemetryConfig.path,
            telemetryConfig.telemetryHost,
            telemetryConfig.telemetryHostProtocol,
            telemetryConfig.publishMessageEndpointPath, telemetryConfig.proxySettings);
    this.pluginVersion = telemetryConfig.pluginVersion;
    this.messageWriter = ChronicleQueueWriter.getInstance(
            telemetryConfig.path);
    this.config = telemetryConfig;
  }

  /**
   * Only the first call has any effect; later calls ignore both their config and their user id, so
   * use setUserIdForMessageProcessing to change the user id afterwards.
   */
  public synchronized static void init(String userId, final TelemetryConfig config) {
    if (instance == null) {

      instance = new TelemetryService(config);
      // Must come after instance is assigned, because setUserIdForMessageProcessing returns early
      // if getInstance throws.
      setUserIdForMessageProcessing(userId);

      if (config.enableLogs) {
        // Reaches only loggers the factory has already created; loggers created later get the
        // writer through getWriterForLogs when they are built.
        TelemetryLoggerFactory.updateMessageWriter(instance.messageWriter);
      }

      if (config.enableMetrics) {
        TelemetryMetricClient.getInstance()
                .setMessageWriter(instance.messageWriter);
      }

    }
  }

  public static TelemetryService getInstance()
          throws TelemetryIntializatonException {
    if (instance == null) {
      throw new TelemetryIntializatonException();
    }
    return instance;
  }

  /**
   * Returns "UNKNOWN" when called before init, so emitting logs or metrics early does not fail.
   */
  public static String getPluginVersion() {
    try {
      return getInstance().pluginVersion;
    } catch (TelemetryIntializatonException e) {
      log.debug("Trying to emit logs/metrics before TelemetryService.init()");
      return "UNKNOWN";
    }
  }

  /**
   * A null userId is ignored with a warning, and a call before init is dropped, so the processor
   * keeps its previous user id.
   */
  public static void setUserIdForMessageProcessing(String userId) {
    if (userId == null) {
      log.warn("UserId passed is null when trying to set user id for message processing");
      return;
    }
    try {
     getInstance();
    } catch (TelemetryIntializatonException e) {
      log.debug("Exception caught while starting message processor.", e);
      return;
    }
    instance.messageProcessor.setUserId(userId);
  }

  public synchronized static void startMessageProcessing() {
    try {
      getInstance();
    } catch (TelemetryIntializatonException e) {
      log.debug("Exception caught while starting message processor.", e);
      return;
    }
    // With both logs and metrics disabled, nothing starts and the flag stays false.
    if (!instance.isProcessingMessages && (instance.config.enableLogs || instance.config.enableMetrics)) {
      instance.messageProcessor.start();
      instance.isProcessingMessages = true;
    }
  }

  public static MessageWriter getWriterForLogs()  {

    try {
      // The null and flag checks pick the shared writer; a disabled or uninitialized service gets
      // a fresh NoUpWriter on each call instead.
      if (instance != null && instance.config != null && instance.config.enableLogs) {
        return getInstance().getMessageWriter();
      }
    } catch (TelemetryIntializatonException e) {
      log.debug("Getting writer before Telemetry service init.");
    }

    return new NoUpWriter();
  }

  public static MessageWriter getWriterForMetrics() {
    try {
      if (instance != null && instance.config != null && instance.config.enableMetrics) {
        return getInstance().getMessageWriter();
      }
    } catch (TelemetryIntializatonException e) {
      log.debug("Getting writer before Telemetry service init.");
    }

    return new NoUpWriter();
  }

  public MessageWriter getMessageWriter() {
    return messageWriter;
  }
}
