/*
 * Turns each log call into a "log" TelemetryData message with the name given at construction, the
 * level, the current time and the plugin version label, and hands it to a MessageWriter. The
 * writer field is mutable, so each message goes to whichever writer is set at the moment of the
 * call.
 */
package ai.ixnevio.common.telemetry.messenger;

import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.persistance.MessageWriter;
import ai.ixnevio.common.telemetry.service.TelemetryService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TelemetryLoggerImpl implements TelemetryLogger {

  private final String className;
  private MessageWriter messageWriter;

  public TelemetryLoggerImpl(String className, MessageWriter messageWriter) {
    this.className = className;
    this.messageWriter = messageWriter;
  }

  public void setMessageWriter(MessageWriter messageWriter) {
    this.messageWriter = messageWriter;
  }

  @Override
  public void info(String message) {
    write("INFO", message);
  }

  @Override
  public void warn(String message) {
    write("WARN", message);
  }

  @Override
  public void error(String message, Throwable throwable) {
    StringWriter stackTrace = new StringWriter();
    // The stack trace is appended after a line separator, so an ERROR message holds the text first
    // and the trace below it in one string.
    throwable.printStackTrace(new PrintWriter(stackTrace));
    write("ERROR", message + System.lineSeparator() + stackTrace);
  }

  private void write(String level, String message) {
    messageWriter.writeMessage(TelemetryData.newBuilder()
            .setType("log")
            .setName(className)
            .setLevel(level)
            .setMessage(message)
            .setTimestamp(System.currentTimeMillis())
            .putLabel("plugin_version", TelemetryService.getPluginVersion())
            .build());
  }
}
