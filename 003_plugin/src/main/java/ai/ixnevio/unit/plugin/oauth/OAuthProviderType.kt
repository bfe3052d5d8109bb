package ai.ixnevio.unit.plugin.oauth

/**
 * Represents the type of OAuth provider.
 */
enum class OAuthProviderType(val providerName: String) {
  GITHUB("github"),
  LINKEDIN("linkedin"),
  GITLAB("gitlab")
}
