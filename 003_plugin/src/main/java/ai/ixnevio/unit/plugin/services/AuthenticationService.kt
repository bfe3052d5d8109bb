/*
 * Holds an application-wide authenticated flag and a list of listeners that are told when the flag
 * is set to true. refreshAuthToken picks a refresh route from the stored email-login data or from
 * the token, then copies the token's validity into the flag. setAuthenticationStatus is the path
 * that notifies listeners.
 */
package ai.ixnevio.unit.plugin.services

import ai.ixnevio.unit.plugin.listeners.AuthenticationListener
import ai.ixnevio.unit.plugin.managers.EmailLoginManager
import ai.ixnevio.unit.plugin.managers.HttpManager
import ai.ixnevio.unit.plugin.managers.TokenManager
import com.intellij.openapi.application.ApplicationManager

class AuthenticationService {

    private var authenticated = false
    private val listeners = mutableListOf<AuthenticationListener>()

    companion object {
        @JvmStatic
        fun getInstance(): AuthenticationService {
            return ApplicationManager.getApplication().getService(AuthenticationService::class.java)
        }
    }

    /**
     * The email-login route wins when both access code and email are non-empty; otherwise a
     * refresh is tried only for a token that is already valid. The flag is then set without
     * notifying any listener.
     */
    fun refreshAuthToken() {
        val tokenManager = TokenManager.getInstance()
        val emailLoginManager = EmailLoginManager.getInstance()
        val accessCode = emailLoginManager.accessCode
        val emailId = emailLoginManager.email

        if (accessCode.isNotEmpty() && emailId.isNotEmpty()) {
            HttpManager.getInstance().emailLoginRefresh(accessCode)
        } else if (tokenManager.isTokenValid) {
            HttpManager.getInstance().refreshToken()
        }

        authenticated = tokenManager.isTokenValid
    }

    fun isAuthenticated(): Boolean {
        return authenticated
    }

    fun setAuthenticationStatus(status: Boolean) {
        authenticated = status
        if (status) {
            listeners.forEach {
                it.userAutheticated()
            }
        }
    }

    fun addAuthenticationListener(listener: AuthenticationListener) {
        listeners.add(listener)
    }

    fun removeListeners() {
        listeners.clear()
    }

}
