/*
 * Checks that a client from OkHttpClientManager, given proxy settings with a user name and
 * password, sends a plain HTTP request through the proxy. After a 407 challenge, it repeats the
 * request with Basic proxy credentials. A loopback HttpServer plays the proxy: it records each
 * Proxy-Authorization header it sees and answers 200 with a body only when that header is present.
 */
package ai.ixnevio.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.jupiter.api.Test;

class OkHttpClientManagerTest {

    @Test
    void answersProxyChallengeWithBasicCredentials() throws Exception {
        // A loopback proxy that asks for credentials before it answers.
        List<String> authorizations = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // proxy settings.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            authorizations.add(String.valueOf(authorization));
            byte[] body = "through the proxy".getBytes(StandardCharsets.UTF_8);
            if (authorization == null) {
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                // The 407 with a Proxy-Authenticate header is the challenge that makes the client
                // answer with credentials; -1 sends no body.
                exchange.sendResponseHeaders(407, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        proxy.start();
        try {
            ProxySettings settings = new ProxySettings("127.0.0.1", proxy.getAddress().getPort(), "user", "secret");
            // The .invalid host never resolves, so a 200 can only come from the proxy.
            Request request = new Request.Builder().url("http://backend.invalid/check").build();
            try (Response response = OkHttpClientManager.getInstance(settings, 10_000L).execute(request)) {
                assertEquals(200, response.code());
                assertEquals("through the proxy", response.body().string());
            }
            // There are exactly two attempts: the first has no header, recorded as "null" by
            // String.valueOf, and the second has the Basic credentials.
            assertEquals(List.of("null", Credentials.basic("user", "secret")), authorizations);
        } finally {
            proxy.stop(0);
        }
    }
}
