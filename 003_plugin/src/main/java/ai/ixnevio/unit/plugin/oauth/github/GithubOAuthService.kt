/*
 * Application-level OAuth service whose name is the GitHub providerName from OAuthProviderType.
 * getInstance looks up the registered instance in the IntelliJ application container, so every
 * caller shares one service.
 */
package ai.ixnevio.unit.plugin.oauth.github

import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.oauth.OAuthService

import com.intellij.openapi.application.ApplicationManager

import kotlin.jvm.JvmStatic

class GithubOAuthService : OAuthService() {
    override val name: String
        get() = OAuthProviderType.GITHUB.providerName

    companion object {
        @JvmStatic
        fun getInstance(): GithubOAuthService =
            ApplicationManager.getApplication().getService(GithubOAuthService::class.java)
    }
}
