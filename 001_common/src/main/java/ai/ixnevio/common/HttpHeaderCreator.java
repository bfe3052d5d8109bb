package ai.ixnevio.common;

import ai.ixnevio.common.http.InternetConnectionUtil;

import java.util.UUID;

import okhttp3.Headers;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide singleton holding the bearer token that is attached to every outgoing request.
 */
public final class HttpHeaderCreator {

    private static final Logger log = LoggerFactory.getLogger(HttpHeaderCreator.class);

    private String token;

    private HttpHeaderCreator() {
        token = "";
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final HttpHeaderCreator INSTANCE = new HttpHeaderCreator();
    }

    public static HttpHeaderCreator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A fresh requestId is generated and logged on each call, so server requests can be matched to
     * plugin logs.
     */
    public Headers createHeaders() {
        String requestId = UUID.randomUUID().toString();
        log.info("plugin requestId: {}", requestId);
        Headers.Builder builder = new Headers.Builder();

        // Before any non-blank token is set, this sends "Bearer " with nothing after it.
        return builder.add("Authorization", "Bearer " + this.token)
                .add("machineId", InternetConnectionUtil.generateMacAddressForLocalHost())
                .add("threadId", Long.toString(Thread.currentThread().getId()))
                .add("requestId", requestId).build();
    }

    public void setToken(String token) {
        // Blank input is ignored, so an already set token cannot be cleared this way.
        if (StringUtils.isBlank(token)) {
            return;
        }
        this.token = token;
    }
}
