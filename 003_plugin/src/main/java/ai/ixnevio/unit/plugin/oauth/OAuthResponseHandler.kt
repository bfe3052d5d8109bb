package ai.ixnevio.unit.plugin.oauth

import ai.ixnevio.unit.plugin.urls.IxnevioConfigBundle
import com.intellij.util.Urls
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.RestService
import org.jetbrains.io.send

/**
 * Handles the response from the OAuth provider for the specified OAuth service.
 */
abstract class OAuthResponseHandler : RestService() {

  /**
   * Returns the OAuth service associated with this response handler.
   */
  abstract fun oauthService(): OAuthService

  /**
   * Returns the name of the service, prefixed with "oauth/".
   */
  override fun getServiceName(): String {
    return "oauth/${getOAuthService().name}"
  }

  /**
   * Handles the response from the OAuth provider and executes the necessary logic.
   *
   * @param urlDecoder The decoder for the URL query string.
   * @param request The HTTP request from the OAuth provider.
   * @param context The channel handler context.
   * @return null, as the redirect is handled within the method.
   */
  override fun execute(
    urlDecoder: QueryStringDecoder,
    request: FullHttpRequest,
    context: ChannelHandlerContext
  ): String? {
    var completionUrl = IxnevioConfigBundle.getLink("AUTH_COMPLETION_URL")

    // Handle the server response and update the completionUrl if necessary
    // depending on the success or failure of the OAuth flow.
    if (!getOAuthService().handleServerResponse(urlDecoder.parameters())) {
      completionUrl = IxnevioConfigBundle.getLink("AUTH_FAILURE_URL")
    }

    // Redirect to the appropriate completion or failure URL
    val url = Urls.newFromEncoded("$completionUrl${getOAuthService().name}")
    val headers = DefaultHttpHeaders().set(HttpHeaderNames.LOCATION, url.toExternalForm())
    HttpResponseStatus.FOUND.send(context.channel(), request, null, headers)
    return null
  }

  /**
   * Returns the OAuth service associated with this response handler.
   */
  private fun getOAuthService(): OAuthService {
    return oauthService()
  }
}
