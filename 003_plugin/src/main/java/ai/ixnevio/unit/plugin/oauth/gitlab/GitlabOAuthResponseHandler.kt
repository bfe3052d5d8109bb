/*
 * Plugs the application-level GitLab OAuth service into OAuthResponseHandler through the
 * oauthService override.
 */
package ai.ixnevio.unit.plugin.oauth.gitlab

import ai.ixnevio.unit.plugin.oauth.OAuthResponseHandler
import ai.ixnevio.unit.plugin.oauth.OAuthService

class GitlabOAuthResponseHandler : OAuthResponseHandler() {
    override fun oauthService(): OAuthService = GitlabOAuthService.getInstance()
}
