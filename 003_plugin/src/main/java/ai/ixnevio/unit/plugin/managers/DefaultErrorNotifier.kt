/*
 * Turns launch failures into LaunchingError events on the application message bus, so listeners on
 * the launching-error topic can report them. The core-error and timeout paths both defer
 * publishing with invokeLater and wrap it in CatchError.callWithCatch. Cancellation publishes
 * nothing.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.topics.LaunchingError
import ai.ixnevio.unit.plugin.topics.IxnevioTopics
import com.intellij.openapi.application.ApplicationManager

class DefaultErrorNotifier : ErrorNotifier {
    override fun notifyCancel(className: String) {
    }

    override fun notifyCoreError(className: String, throwable: Throwable?) {
        ApplicationManager.getApplication().invokeLater ({
            CatchError.callWithCatch {
                val listener = ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.LAUNCHING_ERROR_TOPIC)
                // The last argument is false here and true in the timeout path, which lets
                // listeners tell the two cases apart. A null throwable gives a null message and a
                // null stack trace.
                listener.launchingError(LaunchingError(
                    className,
                    throwable?.message,
                    throwable?.stackTraceToString(),
                    false
                ))
            }
        })

    }

    override fun notifyTimeoutError(className: String) {
        ApplicationManager.getApplication().invokeLater ({
            CatchError.callWithCatch {
                val listener = ApplicationManager.getApplication().messageBus.syncPublisher(IxnevioTopics.LAUNCHING_ERROR_TOPIC)
                listener.launchingError(LaunchingError(
                    className,
                    IxnevioBundle.message("timeout_extracting_model"),
                    null,
                    true
                ))
            }
        })
    }
}
