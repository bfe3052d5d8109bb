/*
 * Reports this plugin's installed version, or UNKNOWN when the plugin manager finds no plugin.
 */
package ai.ixnevio.unit.plugin.util

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

internal fun getPluginVersion(): String =
    PluginManagerCore.getPlugin(PluginId.findId("ai.ixnevio.unit.plugin.ixnevio-unit-plugin"))?.version ?: "UNKNOWN"
