/*
 * Fun interface whose one callback, userAutheticated, can be passed as a lambda.
 */
package ai.ixnevio.unit.plugin.listeners

fun interface AuthenticationListener {
    fun userAutheticated()
}
