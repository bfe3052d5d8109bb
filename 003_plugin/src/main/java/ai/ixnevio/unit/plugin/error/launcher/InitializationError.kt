/*
 * Holds one setup problem's text and an optional documentation link, which may be null.
 */
package ai.ixnevio.unit.plugin.error.launcher

class InitializationError(
    val message: String,
    val docsLink: String?
)
