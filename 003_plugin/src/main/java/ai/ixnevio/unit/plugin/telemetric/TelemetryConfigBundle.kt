/*
 * Reads telemetry settings from a resource bundle whose name is built as "telemetry." plus the
 * "environmentType" property plus ".config", so each environment type loads its own bundle.
 */
package ai.ixnevio.unit.plugin.telemetric

import ai.ixnevio.unit.plugin.urls.PropertiesBundle

import com.intellij.DynamicBundle

object TelemetryConfigBundle : DynamicBundle("telemetry." + PropertiesBundle.getProperty("environmentType") + ".config") {
    fun getProperty(key: String, vararg params: Any): String {
        return getMessage(key, *params)
    }

    fun isMetricsEnabled(): Boolean {
        // A flag is on only when its text is exactly "true"; any other text, such as "TRUE",
        // counts as off.
        return getMessage("ENABLE_METRICS") == "true"
    }

    fun isLogsEnabled(): Boolean {
        return getMessage("ENABLE_LOGS") == "true"
    }

    fun getTelemetryHost(): String {
        return getMessage("TELEMETRY_HOST")
    }

    fun getTelemetryHostProtocol(): String {
        return getMessage("TELEMETRY_HOST_PROTOCOL")
    }

    fun getRestfulPublishMessageEndpoint(): String {
        return getMessage("PUBLISH_MESSAGE_ENDPOINT")
    }
}
