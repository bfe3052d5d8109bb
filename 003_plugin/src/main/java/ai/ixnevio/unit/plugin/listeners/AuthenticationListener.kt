package ai.ixnevio.unit.plugin.listeners

/**
 * Callback interface; implementers react when userAutheticated is invoked.
 */
interface AuthenticationListener {
    fun userAutheticated()
}
