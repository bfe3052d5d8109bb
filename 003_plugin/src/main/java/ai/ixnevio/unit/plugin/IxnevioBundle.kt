/*
 * Looks up message texts in the messages.ixnevio-bundle resource bundle. The text comes either
 * formatted at once with its parameters or as a supplier that resolves it later.
 */
package ai.ixnevio.unit.plugin

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

/**
 * Message texts are resolved from the messages.ixnevio-bundle resource bundle.
 */
object IxnevioBundle : DynamicBundle("messages.ixnevio-bundle") {
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = "messages.ixnevio-bundle") key: String, vararg params: Any) =
        getMessage(key, *params)

    @JvmStatic
    fun messagePointer(@PropertyKey(resourceBundle = "messages.ixnevio-bundle") key: String, vararg params: Any): Supplier<String> =
        getLazyMessage(key, *params)
}
