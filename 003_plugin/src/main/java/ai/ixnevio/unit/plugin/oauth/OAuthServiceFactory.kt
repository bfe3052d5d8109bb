package ai.ixnevio.unit.plugin.oauth

import ai.ixnevio.unit.plugin.oauth.github.GithubOAuthService
import ai.ixnevio.unit.plugin.oauth.gitlab.GitlabOAuthService
import ai.ixnevio.unit.plugin.oauth.linkedin.LinkedInOAuthService

/**
 * Factory class for getting OAuth services.
 * This class is responsible for providing OAuth services based on the OAuth provider type.
 */
class OAuthServiceFactory {

  /**
   * Gets the OAuth service based on the OAuth provider type.
   *
   * @param oAuthProviderType The type of OAuth provider.
   * @return The service of the specified OAuth provider.
   */
  fun getOAuthService(oAuthProviderType: OAuthProviderType): OAuthService {
    return when (oAuthProviderType) {
      OAuthProviderType.GITHUB -> GithubOAuthService.getInstance()
      OAuthProviderType.LINKEDIN -> LinkedInOAuthService.getInstance()
      OAuthProviderType.GITLAB -> GitlabOAuthService.getInstance()
    }
  }
}
