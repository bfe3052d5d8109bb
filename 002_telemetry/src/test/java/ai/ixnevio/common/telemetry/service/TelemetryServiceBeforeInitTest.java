/*
 * Checks what TelemetryService exposes before init: both writers are NoUpWriter and the plugin
 * version reads "UNKNOWN".
 */
package ai.ixnevio.common.telemetry.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import ai.ixnevio.common.telemetry.persistance.NoUpWriter;
import org.junit.jupiter.api.Test;

/**
 * These checks hold only if no init has run earlier in the same JVM.
 */
class TelemetryServiceBeforeInitTest {

  @Test
  void writersDropMessagesBeforeInit() {
    assertInstanceOf(NoUpWriter.class, TelemetryService.getWriterForLogs());
    assertInstanceOf(NoUpWriter.class, TelemetryService.getWriterForMetrics());
  }

  @Test
  void pluginVersionIsUnknownBeforeInit() {
    assertEquals("UNKNOWN", TelemetryService.getPluginVersion());
  }
}
