/*
 * Holds one shared OkHttp client, built when the manager is created and optionally sent through an
 * HTTP proxy with Basic proxy credentials. getInstance creates the manager on its first call, and
 * execute then runs requests on that client.
 */
package ai.ixnevio.common.http

import java.net.InetSocketAddress
import java.net.Proxy
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * timeout is in milliseconds and becomes the whole-call timeout, so the default of 60000 means 60
 * seconds.
 */
class OkHttpClientManager private constructor(
    private val proxySettings: ProxySettings? = null,
    private val timeout: Long = 60000
) {
    private var httpClient: OkHttpClient? = null

    init {
        httpClient = build()
    }

    private fun build() : OkHttpClient{
        // httpClient is still null while init runs, so the first build always starts from a fresh
        // builder that carries the call timeout.
        val clientBuilder = if (httpClient == null) {
            OkHttpClient.Builder()
                .callTimeout(timeout, TimeUnit.MILLISECONDS)
        } else {
            httpClient!!.newBuilder()
        }
        if (proxySettings != null) {
            clientBuilder.proxy(buildProxy(proxySettings))
            // The authenticator is added only when a username is set, and the password must then
            // be non-null too, or the !! throws.
            if (proxySettings.username != null) {
                clientBuilder.proxyAuthenticator(buildProxyAuthenticator(proxySettings))
            }
        }
        return clientBuilder.build()
    }

    private fun createSslContext(trustAllCerts: Array<TrustManager>): SSLContext =
        SSLContext.getInstance("TLS").apply {
            init(null, trustAllCerts, SecureRandom())
        }

    fun execute(request: Request): Response {
        return httpClient!!.newCall(request).execute()
    }

    private fun buildProxy(proxySettings: ProxySettings) : Proxy{
        return Proxy(
            Proxy.Type.HTTP,
            InetSocketAddress(proxySettings.host, proxySettings.port)
        )
    }

    private fun buildProxyAuthenticator(proxySettings: ProxySettings) :Authenticator{
        // OkHttp calls this when the proxy challenges a request, and the request is retried with a
        // Basic Proxy-Authorization header.
        return Authenticator { _, response ->
            response.request.newBuilder().header(
                "Proxy-Authorization",
                Credentials.basic(proxySettings.username!!, proxySettings.password!!)
            ).build()
        }
    }

    companion object {

        @JvmStatic
        @Synchronized
        fun getInstance(
            proxySettings: ProxySettings? = null,
            timeOut: Long = 60000
        ): OkHttpClientManager {
            // Only the first call's arguments take effect, and later calls get the existing
            // instance whatever they pass.
            if (instance == null) {
                instance = OkHttpClientManager(proxySettings, timeOut)
            }
            return instance!!
        }

        private var instance: OkHttpClientManager? = null
    }

}
