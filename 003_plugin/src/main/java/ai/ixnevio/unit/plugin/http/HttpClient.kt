/*
 * Builds OkHttp GET and POST requests and runs them synchronously through the client that
 * OkHttpClientManager returns for the optional proxy settings. The POST methods and the string GET
 * never throw. A failure is logged and becomes a fixed error JSON, and a missing body becomes a
 * fixed null JSON, so callers must check for those strings. sendGetRequest instead returns the raw
 * Response, or null on failure. With common headers on, each request carries a machine id, thread
 * id, request id and bearer token.
 */
package ai.ixnevio.unit.plugin.http

import ai.ixnevio.common.http.InternetConnectionUtil
import ai.ixnevio.common.http.OkHttpClientManager
import ai.ixnevio.common.http.ProxySettings
import ai.ixnevio.unit.plugin.managers.TokenManager

import java.util.UUID

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.slf4j.LoggerFactory

class HttpClient(val proxySettings: ProxySettings? = null) {
    private val log = LoggerFactory.getLogger(HttpClient::class.java)

    // Synch Blocking API
    fun sendPostRequest(payloadJson: String, url: String, includeCommonRequestHeaders: Boolean = true, timeout: Long? = null): String {
        // The charset is part of the media type, so the JSON string is encoded as UTF-8.
        val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
        val body = payloadJson.toRequestBody(JSON)
        return sendPostRequestWithRequestBody(body, url, includeCommonRequestHeaders, timeout)
    }

    // Synch Blocking API
    fun sendGetRequestWithResponseAsString(url: String, includeCommonRequestHeaders: Boolean = true): String {
        val request = createGetRequest(url, includeCommonRequestHeaders)
        return try {
            val response = OkHttpClientManager.getInstance(proxySettings).execute(request)
            response.body?.string() ?: "{\"null\":\"null\"}"
        } catch (e: Exception) {
            // Throwable().stackTrace[0] is the frame where this new Throwable is created, so the
            // log names this file and line, not the place where e was thrown.
            log.info(
                "${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: " + e.message
            )
            "{\"error\":\"error\"}"
        }
    }

    fun sendGetRequest(
        url: String,
        includeCommonRequestHeaders: Boolean = true,
        requestHeaders: RequestHeaders = RequestHeaders()
    ): Response? {
        val request = createGetRequest(url, includeCommonRequestHeaders, requestHeaders)
        return try {
            // The Response is returned unread, so the caller must consume and close its body.
            OkHttpClientManager.getInstance(proxySettings).execute(request)
        } catch (e: Exception) {
            e.printStackTrace()
            log.info(
                "${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: " + e.message
            )
            null
        }
    }

    fun sendPostRequestWithRequestBody(payloadJson: RequestBody, url: String, includeCommonRequestHeaders: Boolean = true, timeout: Long? = null): String {
        val request = createPostRequest(payloadJson, url, includeCommonRequestHeaders)
        return try {
            // A timeout selects a client built for that value; null falls back to the default
            // client for the proxy settings.
            val response = (timeout?.let {
                OkHttpClientManager.getInstance(proxySettings, it)
            } ?: OkHttpClientManager.getInstance(proxySettings)).execute(request)
            response.body?.string() ?: "{\"null\":\"null\"}"
        } catch (e: Exception) {
            log.info(
                "${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: " + e.message
            )
            "{\"error\":\"error\"}"
        }
    }

    private fun createPostRequest(
        payloadJson: RequestBody,
        url: String,
        includeCommonRequestHeaders: Boolean,
        requestHeaders: RequestHeaders = RequestHeaders()
    ) = Request.Builder().url(url).post(payloadJson)
        .headers(createHeaders(includeCommonRequestHeaders, requestHeaders))
        .build()

    private fun createGetRequest(
        url: String,
        includeCommonRequestHeaders: Boolean,
        requestHeaders: RequestHeaders = RequestHeaders()
    ) = Request.Builder().url(url).headers(createHeaders(includeCommonRequestHeaders, requestHeaders)).get().build()

    private fun createHeaders(includeCommonRequestHeaders: Boolean, requestHeaders: RequestHeaders): Headers {
        // A new UUID is made on every call, so each request gets a distinct requestId. It is
        // logged even when common headers are off and it is not sent.
        val requestId = UUID.randomUUID().toString()
        log.info("plugin requestId: {}", requestId)

        var builder = Headers.Builder()
        if (includeCommonRequestHeaders) {
            val token = TokenManager.getInstance().token
            val machineId = InternetConnectionUtil.generateMacAddressForLocalHost()
            builder =
                builder
                    .add("machineId", machineId)
                    .add("threadId", Thread.currentThread().id.toString())
                    .add("requestId", requestId)
                    .add("Authorization", "Bearer $token")
        }

        // Caller headers are appended with add, not set, so a name that is already present, such
        // as Authorization, is sent twice rather than replaced.
        requestHeaders.headers.forEach { (key, value) ->
            builder = builder.add(key, value)
        }

        return builder.build()
    }
}
