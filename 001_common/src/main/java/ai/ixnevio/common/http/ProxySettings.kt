package ai.ixnevio.common.http

/**
 * The proxy that HTTP clients go through. Value equality lets a caller tell whether the IDE's proxy
 * changed since a client was built.
 */
data class ProxySettings(
    val host: String,
    val port: Int,
    val username: String? = null,
    val password: String? = null
)
