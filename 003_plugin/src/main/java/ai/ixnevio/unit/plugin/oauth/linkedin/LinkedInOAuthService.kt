/*
 * Application-level OAuth service whose name is the LinkedIn providerName from OAuthProviderType.
 * getInstance looks up the registered instance in the IntelliJ application container, so every
 * caller shares that one service.
 */
package ai.ixnevio.unit.plugin.oauth.linkedin

import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.oauth.OAuthService

import com.intellij.openapi.application.ApplicationManager

import kotlin.jvm.JvmStatic

class LinkedInOAuthService : OAuthService() {
    override val name: String
        get() = OAuthProviderType.LINKEDIN.providerName

    companion object {
        @JvmStatic
        fun getInstance(): LinkedInOAuthService =
            ApplicationManager.getApplication().getService(LinkedInOAuthService::class.java)
    }
}
