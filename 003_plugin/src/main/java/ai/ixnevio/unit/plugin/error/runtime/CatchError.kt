/*
 * Runs a callback and turns any Exception it throws into a log entry and an error notification, so
 * the exception does not propagate. Both entry points share catchException, which logs right away
 * and queues the notification on the application thread via invokeLater.
 */
package ai.ixnevio.unit.plugin.error.runtime

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.launcher.IxnevioAILauncher
import ai.ixnevio.unit.plugin.notifications.errorNotification
import com.intellij.openapi.application.ApplicationManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object CatchError {
    private val log: Logger = LoggerFactory.getLogger(IxnevioAILauncher::class.java)

    fun callWithCatch(call: () -> Unit) {
        try {
            call()
        } catch (e: Exception) {
            catchException(e)
        }
    }

    /**
     * Null means the call threw, but when T is nullable a call that succeeds can also return null.
     */
    fun <T> callWithCatchTyped(call: () -> T): T? {
        return try {
            call()
        } catch (e: Exception) {
            catchException(e)
            null
        }
    }

    private fun catchException(e: Exception) {
        log.error(e.message, e)
        ApplicationManager.getApplication().invokeLater {
            val title = "<b>${IxnevioBundle.message("runtime_error_occurred")}</b><br/><br/>"
            errorNotification(
                title + IxnevioBundle.message("unexpected_runtime_error"),
                emptyList()
            )
        }
    }
}
