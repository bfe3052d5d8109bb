/*
 * Posts a MessageRequest to the telemetry service as raw protobuf bytes over HTTP. The full URL is
 * built once in the constructor; each send returns whether the server answered with success, while
 * transport errors propagate as IOException.
 */
package ai.ixnevio.common.telemetry.rest.client;

import ai.ixnevio.common.http.OkHttpClientManager;
import ai.ixnevio.common.http.ProxySettings;
import ai.ixnevio.common.telemetry.model.MessageRequest;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryHttpClient {

    private static final Logger log = LoggerFactory.getLogger(TelemetryHttpClient.class);

    private final String publishMessageEndpoint;
    private final ProxySettings proxySettings;

    public TelemetryHttpClient(String httpProtocol, String telemetryHost, String publishMessageEndpointPath, ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
        // Nothing is inserted between host and path, so the path must begin with a slash to stay
        // separate from the host name.
        this.publishMessageEndpoint = MessageFormat.format("{0}://{1}{2}", httpProtocol, telemetryHost, publishMessageEndpointPath);
    }

    public boolean sendTelemetryDataUsingHttpCall(MessageRequest telemetryMessages) throws IOException {
        final MediaType mediaType = MediaType.parse("application/octet-stream");
        byte[] bytes = telemetryMessages.toByteArray();
        RequestBody requestBody = RequestBody.create(bytes, mediaType);
        // A fresh id per call is sent as a header and repeated in the failure log, so a logged
        // failure can be tied to the request that was sent.
        String requestId = UUID.randomUUID().toString();
        Request request = new Request.Builder()
                .url(publishMessageEndpoint)
                .post(requestBody)
                .addHeader("Content-Type", "application/octet-stream")
                .addHeader("threadId", Thread.currentThread().getName() + "-" + Thread.currentThread().getId())
                .addHeader("requestId", requestId)
                .build();
        // try-with-resources closes the response on every path; isSuccessful is true only for
        // codes 200 to 299, any other code is logged and gives false, and a connection failure
        // throws IOException from execute.
        try (Response response = OkHttpClientManager.getInstance(proxySettings, 30_000L).execute(request)) {
            if (!response.isSuccessful()) {
                log.warn("Telemetry http call request - {} - was not successful. ResponseCode: {} - ResponseMessage: {}", requestId, response.code(), response.message());
            }
            return response.isSuccessful();
        }
    }

}
