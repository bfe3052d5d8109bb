/*
 * Application-level OAuth service whose name is the GitLab providerName from OAuthProviderType.
 * getInstance looks up the registered instance in the IntelliJ application container, so every
 * caller shares one service.
 */
package ai.ixnevio.unit.plugin.oauth.gitlab

import ai.ixnevio.unit.plugin.oauth.OAuthProviderType
import ai.ixnevio.unit.plugin.oauth.OAuthService

import com.intellij.openapi.application.ApplicationManager

import kotlin.jvm.JvmStatic

class GitlabOAuthService : OAuthService() {
    override val name: String
        get() = OAuthProviderType.GITLAB.providerName

    companion object {
        @JvmStatic
        fun getInstance(): GitlabOAuthService =
            ApplicationManager.getApplication().getService(GitlabOAuthService::class.java)
    }
}
