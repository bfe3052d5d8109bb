/*
 * Sends batches of TelemetryData to the telemetry service over one gRPC channel and checks that
 * service's health on the same channel. publishMessages returns as soon as the call starts, and
 * its success or failure shows up only in the log, so callers learn nothing of the outcome.
 */
package ai.ixnevio.common.telemetry.publish;

import ai.ixnevio.common.telemetry.executorservice.ExecutorServiceCreator;
import ai.ixnevio.common.telemetry.model.MessageRequest;
import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.route.TelemetryGrpcServiceGrpc;

import com.google.protobuf.Empty;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Status;
import io.grpc.health.v1.HealthCheckRequest;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.health.v1.HealthGrpc;
import io.grpc.stub.StreamObserver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcMessagePublisher implements MessagePublisher {

    private static final Logger log = LoggerFactory.getLogger(GrpcMessagePublisher.class);

    private final ManagedChannel channel;
    private final TelemetryGrpcServiceGrpc.TelemetryGrpcServiceStub asyncStub;
    private final HealthGrpc.HealthBlockingStub healthStub;

    public GrpcMessagePublisher(String host) {
        // The host is used as a gRPC target string, and this channel always uses TLS.
        this(ManagedChannelBuilder.forTarget(host).useTransportSecurity());
    }

    public GrpcMessagePublisher(ManagedChannelBuilder<?> channelBuilder) {
        // Both stubs share this channel and the executor given to it.
        channel = channelBuilder.executor(ExecutorServiceCreator.getExecutorService()).build();
        asyncStub = TelemetryGrpcServiceGrpc.newStub(channel);
        healthStub = HealthGrpc.newBlockingStub(channel);
    }

    @Override
    public boolean isChannelReady() {
        // An empty service name asks about the server as a whole; no deadline is set, so this
        // blocks until the call completes, and a failed call is thrown as StatusRuntimeException
        // rather than returned as false.
        HealthCheckResponse response =
                healthStub.check(HealthCheckRequest.newBuilder()
                        .build());
        return response.getStatus() == HealthCheckResponse.ServingStatus.SERVING;
    }

    @Override
    public void publishMessages(List<TelemetryData> messages) {
        StreamObserver<Empty> responseObserver = new StreamObserver<Empty>() {
            @Override
            public void onNext(Empty value) {
                // No behaviour pending
            }

            @Override
            public void onError(Throwable t) {
                Status status = Status.fromThrowable(t);
                log.warn("publishMessages Failed: {}", status, t);
            }

            @Override
            public void onCompleted() {
                log.debug("Finished Publishing messages");
            }
        };

        // An empty list still sends a request carrying no data.
        asyncStub.pushMessages(MessageRequest.newBuilder()
                .addAllData(messages)
                .build(), responseObserver);
    }

}
