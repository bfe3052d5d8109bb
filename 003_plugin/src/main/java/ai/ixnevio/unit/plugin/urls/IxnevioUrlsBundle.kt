/*
 * Serves documentation links from a fixed urls bundle, formatting each message from its key and
 * parameters.
 */
package ai.ixnevio.unit.plugin.urls

import com.intellij.DynamicBundle

import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.PropertyKey

object IxnevioUrlsBundle : DynamicBundle(IXNEVIO_URLS_BUNDLE) {

    /**
     * JvmStatic lets Java callers invoke getDocLink directly on the class.
     */
    @JvmStatic
    fun getDocLink(@PropertyKey(resourceBundle = IXNEVIO_URLS_BUNDLE) key: String, vararg params: Any): String {
        return getMessage(key, *params)
    }
}
