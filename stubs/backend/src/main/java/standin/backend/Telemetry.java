// Stand-in for the vendor's Ixnevio telemetry backend (not available here): TelemetryGrpcService.pushMessages
// over gRPC and the HTTP publish path (body = MessageRequest bytes); records and logs each TelemetryData,
// and sums the recorded counters of a user into the usage statistics.
package standin.backend;

import ai.ixnevio.common.telemetry.model.MessageRequest;
import ai.ixnevio.common.telemetry.model.TelemetryData;
import ai.ixnevio.common.telemetry.route.TelemetryGrpcServiceGrpc;
import com.google.gson.JsonObject;
import com.google.protobuf.Empty;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import io.grpc.stub.StreamObserver;
import standin.backend.BackendStandIn.Reply;

final class Telemetry {
    private final Recorded recorded;

    Telemetry(Recorded recorded) {
        this.recorded = recorded;
    }

    TelemetryGrpcServiceGrpc.TelemetryGrpcServiceImplBase grpcService() {
        return new TelemetryGrpcServiceGrpc.TelemetryGrpcServiceImplBase() {
            @Override
            public void pushMessages(MessageRequest request, StreamObserver<Empty> response) {
                BackendStandIn.log("gRPC TelemetryGrpcService/pushMessages: " + request.getDataCount() + " message(s)");
                record(request);
                response.onNext(Empty.getDefaultInstance());
                response.onCompleted();
            }
        };
    }

    // PUBLISH_MESSAGE_ENDPOINT: application/octet-stream body = MessageRequest.toByteArray().
    Reply publish(byte[] body) throws InvalidProtocolBufferException {
        MessageRequest request = MessageRequest.parseFrom(body);
        record(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("received", request.getDataCount());
        return Reply.json(200, answer, request.getDataCount() + " telemetry message(s)");
    }

    private void record(MessageRequest request) {
        for (TelemetryData data : request.getDataList()) {
            recorded.telemetry.add(data);
            try {
                BackendStandIn.log("  telemetry " + JsonFormat.printer().omittingInsignificantWhitespace().print(data));
            } catch (InvalidProtocolBufferException e) {
                BackendStandIn.log("  telemetry " + data.toString().replace('\n', ' '));
            }
        }
    }

    /** UsageStatisticResponse fields: sums of the user's counters new_source_code_file_tested, test_case_generated, test_lines_added. */
    static JsonObject usageStatistics(Recorded recorded, String userId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("sourceFilesTested", sum(recorded, userId, "new_source_code_file_tested"));
        answer.addProperty("testCasesGenerated", sum(recorded, userId, "test_case_generated"));
        answer.addProperty("testLinesAdded", sum(recorded, userId, "test_lines_added"));
        return answer;
    }

    private static long sum(Recorded recorded, String userId, String metric) {
        return Math.round(recorded.telemetry.stream()
                .filter(d -> d.getType().equals("counter") && d.getName().equals(metric)
                        && userId.equals(d.getLabelOrDefault("user_id", null)))
                .mapToDouble(TelemetryData::getValue).sum());
    }
}
