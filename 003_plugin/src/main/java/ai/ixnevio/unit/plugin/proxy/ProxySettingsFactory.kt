package ai.ixnevio.unit.plugin.proxy

import ai.ixnevio.common.http.ProxySettings

import com.intellij.util.net.HttpConfigurable

class ProxySettingsFactory(
    private val configurable: HttpConfigurable,
) {
    /**
     * Builds proxy settings from the IDE HTTP proxy configuration.
     * Returns null when no HTTP proxy is used.
     */
    fun build(): ProxySettings? =
        if (configurable.USE_HTTP_PROXY && configurable.PROXY_AUTHENTICATION) {
            ProxySettings(configurable.PROXY_HOST, configurable.PROXY_PORT, configurable.getProxyLogin()!!, configurable.getPlainProxyPassword() ?: "")
        } else if (configurable.USE_HTTP_PROXY) {
            // Stored credentials are ignored when authentication is off.
            ProxySettings(configurable.PROXY_HOST, configurable.PROXY_PORT)
        } else {
            null
        }
}
