/*
 * An end-to-end check of TelemetryService. A loopback HttpServer stands in for the backend, and
 * init points the service at it over plain HTTP. A counter metric is recorded, processing is
 * started, and the test waits for the first batch posted to the publish path. The batch is parsed
 * as a protobuf MessageRequest, and its first entry must carry the metric's name, value and label,
 * plus the user_id and sent_via_http labels added on the way.
 */
package ai.ixnevio.common.telemetry.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ai.ixnevio.common.telemetry.metric.Metric;
import ai.ixnevio.common.telemetry.model.MessageRequest;
import ai.ixnevio.common.telemetry.model.TelemetryData;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class TelemetryServiceTest {

  @Test
  void metricReachesTheHttpEndpointWithTheUserId() throws Exception {
    BlockingQueue<MessageRequest> received = new LinkedBlockingQueue<>();
    HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every request gets an empty 200, but only posts to the publish path are parsed; other
    // requests, such as the connectivity probe, are just answered.
    backend.createContext("/", exchange -> {
      if (exchange.getRequestURI().getPath().equals("/telemetry/publish")) {
        received.add(MessageRequest.parseFrom(exchange.getRequestBody().readAllBytes()));
      }
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    backend.start();
    String host = "127.0.0.1:" + backend.getAddress().getPort();
    // The connectivity probe and both publishers point at this machine.
    System.setProperty("ixnevio.connectivity.url", "http://" + host + "/");
    try {
      TelemetryService.init("user-7", TelemetryConfig.builder()
              .path(Files.createTempDirectory("telemetry").toString())
              .telemetryHost(host)
              .telemetryHostProtocol("http")
              .publishMessageEndpointPath("/telemetry/publish")
              .pluginVersion("1.2.3")
              .enableLogs(true)
              .enableMetrics(true)
              .build());
      // The metric is recorded before startMessageProcessing, so the batch also covers messages
      // written before processing begins.
      TelemetryMetricClient.increment(Metric.builder().name("test_case_generated").label("from", "cursor").build(), 3);
      TelemetryService.startMessageProcessing();

      // Waits up to 30 seconds; poll returns null on timeout, which the next assertion reports.
      MessageRequest request = received.poll(30, TimeUnit.SECONDS);
      assertNotNull(request, "no batch arrived");
      TelemetryData data = request.getData(0);
      assertEquals("test_case_generated", data.getName());
      // The value 3 is the count given to increment, carried as a double.
      assertEquals(3, data.getValue());
      assertEquals("cursor", data.getLabelMap().get("from"));
      assertEquals("user-7", data.getLabelMap().get("user_id"));
      assertEquals("true", data.getLabelMap().get("sent_via_http"));
      assertEquals("1.2.3", TelemetryService.getPluginVersion());
    } finally {
      backend.stop(0);
    }
  }
}
