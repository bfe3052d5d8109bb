/*
 * Exposes the resource bundle named by IXNEVIO_CONFIG_BUNDLE and formats its messages by key.
 */
package ai.ixnevio.unit.plugin.urls

import com.intellij.DynamicBundle

object IxnevioConfigBundle : DynamicBundle(IXNEVIO_CONFIG_BUNDLE) {

    fun getLink(key: String, vararg params: Any): String {
        return getMessage(key, *params)
    }
}
