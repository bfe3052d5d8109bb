/*
 * Turns callback-style work into a cancellable suspension with a time limit, returning null when
 * the timeout passes before block resumes the continuation.
 */
package ai.ixnevio.unit.plugin.util

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal object CoroutinesUtil {
    suspend inline fun <T> suspendCoroutineWithTimeout(
        timeout: Long,
        crossinline block: (CancellableContinuation<T>) -> Unit
    ): T? {
        // Stays null if the timeout fires first.
        var finalResult: T? = null

        withTimeoutOrNull(timeout) {
            finalResult = suspendCancellableCoroutine {
                block(it)
            }
        }

        return finalResult
    }
}
