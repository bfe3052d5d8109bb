/*
 * Runs one ProcessMessagesTask against an in-process gRPC server. It checks that the two queued
 * messages arrive in queue order, with the user id label and without the sent_via_http label. The
 * server reports SERVING through the standard health service and implements pushMessages by
 * recording each request it gets. The reader is an in-memory deque. The task runs on the test
 * thread, and the received request is awaited with a timeout.
 */
package ai.ixnevio.common.telemetry.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ai.ixnevio.common.telemetry.model.MessageRequest;
import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.persistance.MessageReader;
import ai.ixnevio.common.telemetry.publish.GrpcMessagePublisher;
import ai.ixnevio.common.telemetry.rest.client.TelemetryHttpClient;
import ai.ixnevio.common.telemetry.route.TelemetryGrpcServiceGrpc;
import com.google.protobuf.Empty;
import io.grpc.Grpc;
import io.grpc.InsecureServerCredentials;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.protobuf.services.HealthStatusManager;
import io.grpc.stub.StreamObserver;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class ProcessMessagesTaskTest {

  @Test
  void batchIsPublishedOverGrpcWhenTheChannelIsReady() throws Exception {
    BlockingQueue<MessageRequest> received = new LinkedBlockingQueue<>();
    HealthStatusManager health = new HealthStatusManager();
    // In the gRPC health protocol, the empty service name stands for the server as a whole.
    health.setStatus("", HealthCheckResponse.ServingStatus.SERVING);
    // Port 0 picks a free port, and the insecure server matches the plaintext channel built below.
    Server server = Grpc.newServerBuilderForPort(0, InsecureServerCredentials.create())
            .addService(health.getHealthService())
            .addService(new TelemetryGrpcServiceGrpc.TelemetryGrpcServiceImplBase() {
              @Override
              public void pushMessages(MessageRequest request, StreamObserver<Empty> observer) {
                received.add(request);
                // One Empty reply followed by completion finishes the unary call, so the client's
                // call returns.
                observer.onNext(Empty.getDefaultInstance());
                observer.onCompleted();
              }
            })
            .build().start();
    String host = "127.0.0.1:" + server.getPort();
    // The connectivity probe URL points at this same server.
    System.setProperty("ixnevio.connectivity.url", "http://" + host + "/");
    Deque<TelemetryData> queue = new ArrayDeque<>(List.of(
            TelemetryData.newBuilder().setName("first").build(),
            TelemetryData.newBuilder().setName("second").build()));
    // readMessage returns null once the deque is empty, at the same moment isNewMessageAvailable
    // turns false.
    MessageReader reader = new MessageReader() {
      @Override
      public TelemetryData readMessage() {
        return queue.poll();
      }

      @Override
      public boolean isNewMessageAvailable() {
        return !queue.isEmpty();
      }
    };
    try {
      // Arguments: the reader, a publisher on a plaintext channel to the server, the user id, the
      // host, an HTTP client for the same host, and null.
      new ProcessMessagesTask(reader,
              new GrpcMessagePublisher(ManagedChannelBuilder.forTarget(host).usePlaintext()),
              "user-9", host, new TelemetryHttpClient("http", host, "/unused", null), null).run();

      MessageRequest request = received.poll(10, TimeUnit.SECONDS);
      assertNotNull(request, "no batch arrived");
      // Both messages are in the first request received, in the order the deque held them.
      assertEquals(List.of("first", "second"), request.getDataList().stream().map(TelemetryData::getName).toList());
      assertEquals("user-9", request.getData(0).getLabelMap().get("user_id"));
      // The gRPC path leaves this label off entirely, where the HTTP path in the service test sets
      // it to "true".
      assertFalse(request.getData(0).getLabelMap().containsKey("sent_via_http"));
    } finally {
      server.shutdownNow();
    }
  }
}
