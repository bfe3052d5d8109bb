/*
 * Plugs the application-level GitHub OAuth service into OAuthResponseHandler through the
 * oauthService override.
 */
package ai.ixnevio.unit.plugin.oauth.github

import ai.ixnevio.unit.plugin.oauth.OAuthResponseHandler
import ai.ixnevio.unit.plugin.oauth.OAuthService

class GitHubOAuthResponseHandler : OAuthResponseHandler() {
    override fun oauthService(): OAuthService = GithubOAuthService.getInstance()
}
