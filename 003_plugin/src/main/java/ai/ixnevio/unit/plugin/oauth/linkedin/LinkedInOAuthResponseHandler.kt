/*
 * Plugs the application-level LinkedIn OAuth service into OAuthResponseHandler by overriding
 * oauthService to return it.
 */
package ai.ixnevio.unit.plugin.oauth.linkedin

import ai.ixnevio.unit.plugin.oauth.OAuthResponseHandler
import ai.ixnevio.unit.plugin.oauth.OAuthService

class LinkedInOAuthResponseHandler : OAuthResponseHandler() {
    override fun oauthService(): OAuthService = LinkedInOAuthService.getInstance()
}
